// Stand-in for the platform's class kd.bos.form.operate.FormOperate: an operation with its option parameters.
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

public class FormOperate extends AbstractOperate {
    private Map<String, Object> parameter = new HashMap<>();

    public FormOperate(String operateKey) {
        super(operateKey);
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }
}
