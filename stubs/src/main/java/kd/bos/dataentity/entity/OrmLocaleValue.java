// Stand-in for the platform's class kd.bos.dataentity.entity.OrmLocaleValue: a multilingual field value.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    public OrmLocaleValue(String value) {
        super(value);
    }
}
