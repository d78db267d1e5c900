/*
 * Gson deserializer that builds a ZzangNovelViewResMessage from a JSON object by reading a fixed
 * set of keys one at a time and passing each present value, as a string, to the matching setter.
 * Keys missing from the object are skipped, so their fields keep whatever the message starts with,
 * and keys outside the list are ignored. The key tidx is stored through setNidx, the only key
 * whose name differs from its setter.
 */
package com.elrotec.android.zzangnovel.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.elrotec.android.zzangnovel.message.ZzangNovelViewResMessage;

import java.lang.reflect.Type;

public class ZzangNovelViewResMessageDeserializer implements JsonDeserializer<ZzangNovelViewResMessage>{
    private static final String TAG = "[ZzangViewResMessageDeserializer]";

    /**
     * Every call returns a new message; the type and context arguments are not used.
     */
    @Override
    public ZzangNovelViewResMessage deserialize(JsonElement element, Type type,
                                                 JsonDeserializationContext context)
                    throws JsonParseException {
        // Fields not found in the JSON keep the values the constructor gives them.
        ZzangNovelViewResMessage viewResMessage = new ZzangNovelViewResMessage();

        // Throws IllegalStateException if the top-level JSON is not an object, such as an array or
        // a plain string.
        JsonObject mainJsonObj = element.getAsJsonObject();
        JsonElement resJsonElement = null;

        String etcInfo = "";

        resJsonElement = mainJsonObj.get("tidx");
        if (resJsonElement != null) {
            // getAsString turns a JSON number into its text, so {"tidx": 42} yields "42".
            String nidx = resJsonElement.getAsString();
            viewResMessage.setNidx(nidx);
        }

        // Only the key's presence is checked, not its type: a nested object here makes getAsString
        // throw instead of being skipped.
        resJsonElement = mainJsonObj.get("vidx");
        if (resJsonElement != null) {
            String vidx = resJsonElement.getAsString();
            viewResMessage.setVidx(vidx);
        }

        resJsonElement = mainJsonObj.get("gidx");
        if (resJsonElement != null) {
            String gidx = resJsonElement.getAsString();
            viewResMessage.setGidx(gidx);
        }

        resJsonElement = mainJsonObj.get("taster");
        if (resJsonElement != null) {
            String taster = resJsonElement.getAsString();
            viewResMessage.setTaster(taster);
        }

        resJsonElement = mainJsonObj.get("rental");
        if (resJsonElement != null) {
            String rental = resJsonElement.getAsString();
            viewResMessage.setRental(rental);
        }

        resJsonElement = mainJsonObj.get("etc1");
        if (resJsonElement != null) {
            etcInfo = resJsonElement.getAsString();
            viewResMessage.setEtc1(etcInfo);
        } else {
            etcInfo = "";
        }

        resJsonElement = mainJsonObj.get("etc2");
        if (resJsonElement != null) {
            String etcInfo2 = resJsonElement.getAsString();
            viewResMessage.setEtc2(etcInfo2);
        }

        resJsonElement = mainJsonObj.get("etc3");
        if (resJsonElement != null) {
            String etcInfo3 = resJsonElement.getAsString();
            viewResMessage.setEtc3(etcInfo3);
        }

        resJsonElement = mainJsonObj.get("etc4");
        if (resJsonElement != null) {
            String etcInfo4 = resJsonElement.getAsString();
            viewResMessage.setEtc4(etcInfo4);
        }

        resJsonElement = mainJsonObj.get("etc5");
        if (resJsonElement != null) {
            String etcInfo5 = resJsonElement.getAsString();
            viewResMessage.setEtc5(etcInfo5);
        }

        resJsonElement = mainJsonObj.get("etc6");
        if (resJsonElement != null) {
            String etcInfo6 = resJsonElement.getAsString();
            viewResMessage.setEtc6(etcInfo6);
        }

        resJsonElement = mainJsonObj.get("etc7");
        if (resJsonElement != null) {
            String etcInfo7 = resJsonElement.getAsString();
            viewResMessage.setEtc7(etcInfo7);
        }

        resJsonElement = mainJsonObj.get("etc8");
        if (resJsonElement != null) {
            String etcInfo8 = resJsonElement.getAsString();
            viewResMessage.setEtc8(etcInfo8);
        }

        resJsonElement = mainJsonObj.get("etc9");
        if (resJsonElement != null) {
            String etcInfo9 = resJsonElement.getAsString();
            viewResMessage.setEtc9(etcInfo9);
        }

        // etc10 is the last numbered key read; any higher-numbered keys in the JSON are ignored.
        resJsonElement = mainJsonObj.get("etc10");
        if (resJsonElement != null) {
            String etcInfo10 = resJsonElement.getAsString();
            viewResMessage.setEtc10(etcInfo10);
        }

        // A message is returned even when none of the keys is present, in which case no setter has
        // been called on it.
        return viewResMessage;
    }
}
