// Stand-in for the platform's class kd.bos.metadata.form.FormMetadata.
package kd.bos.metadata.form;

public class FormMetadata {
    private final String modelType;

    public FormMetadata(String modelType) {
        this.modelType = modelType;
    }

    public String getModelType() {
        return modelType;
    }
}
