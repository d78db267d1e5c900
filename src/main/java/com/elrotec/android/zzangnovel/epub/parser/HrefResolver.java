package com.elrotec.android.zzangnovel.epub.parser;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class HrefResolver {

    private String mParentPath;

    public HrefResolver(String opfFilename) {
        try {
            //uri 형식를 따라가기 때문에 맨 첫 "/"는 제거해야 함
            String retPath = new File(opfFilename).getCanonicalFile().getParent();
            // getParent is null for a file at the root. Then the parent stays "" and hrefs are
            // resolved as given. For example, "/OEBPS/content.opf" gives "OEBPS".
            mParentPath = retPath==null ? "" : retPath.substring(1);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Relative hrefs are joined to the OPF folder and canonicalised. With working directory "/",
     * "../img/a.png" under "OEBPS" becomes "img/a.png". On IOException the joined href is returned
     * without canonicalising.
     */
    public String ToAbsolute(String href) {
        if(!TextUtils.isEmpty(mParentPath)) {
            if(!href.startsWith("/")) href = mParentPath + "/" + href;
        }
        try {
            return new File(href).getCanonicalPath().substring(1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return href;
    }
}
