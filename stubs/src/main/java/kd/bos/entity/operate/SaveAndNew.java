// Stand-in for the platform's class kd.bos.entity.operate.SaveAndNew.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class SaveAndNew extends FormOperate {
    public SaveAndNew(String operateKey) {
        super(operateKey);
    }
}
