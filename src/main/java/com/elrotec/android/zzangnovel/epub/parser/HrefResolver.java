package com.elrotec.android.zzangnovel.epub.parser;

import android.text.TextUtils;

import java.util.ArrayList;

public class HrefResolver {

    private String mParentPath;

    public HrefResolver(String opfFilename) {
        //uri 형식를 따라가기 때문에 맨 첫 "/"는 제거해야 함
        // A file at the root has the parent "", and hrefs are then resolved as given. For
        // example, "/OEBPS/content.opf" gives "OEBPS".
        String path = normalize(opfFilename);
        mParentPath = path.lastIndexOf('/') < 0 ? "" : path.substring(0, path.lastIndexOf('/'));
    }

    /**
     * Relative hrefs are joined to the OPF folder and normalised: "../img/a.png" under "OEBPS"
     * becomes "img/a.png".
     */
    public String ToAbsolute(String href) {
        if(!TextUtils.isEmpty(mParentPath)) {
            if(!href.startsWith("/")) href = mParentPath + "/" + href;
        }
        return normalize(href);
    }

    // Resolves "." and ".." as File.getCanonicalPath() does from "/", without the working
    // directory or the file system, and drops the leading "/": "/a/./b/../c" gives "a/c".
    private static String normalize(String path) {
        ArrayList<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (segment.equals("..")) {
                if (!segments.isEmpty()) segments.remove(segments.size() - 1);
            } else if (!segment.isEmpty() && !segment.equals(".")) {
                segments.add(segment);
            }
        }
        return TextUtils.join("/", segments);
    }
}
