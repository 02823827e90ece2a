// Stand-in for the platform's class kd.bos.form.FormMetadataCache: form and entity metadata from every forms.json.
package kd.bos.form;

import java.net.URL;
import java.util.Enumeration;
import java.util.Scanner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class FormMetadataCache {
    private static JSONObject forms;

    /** The entry of a form or entity number; a number without one is an empty entry. */
    public static synchronized JSONObject getEntry(String number) {
        if (forms == null) {
            forms = new JSONObject();
            try {
                Enumeration<URL> urls = FormMetadataCache.class.getClassLoader().getResources("forms.json");
                while (urls.hasMoreElements()) {
                    try (Scanner in = new Scanner(urls.nextElement().openStream(), "UTF-8")) {
                        forms.putAll(JSON.parseObject(in.useDelimiter("\\A").next()));
                    }
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        JSONObject entry = forms.getJSONObject(number);
        return entry == null ? new JSONObject() : entry;
    }

    public static FormConfig getListFormConfig(String formId) {
        String listFormId = getEntry(formId).getString("listFormId");
        return new FormConfig(listFormId == null ? "bos_list" : listFormId);
    }
}
