package com.weldaza.fma.model.views;

/**
 * A field of the account form: its label and hint (string resources), the client parameter it fills and its value.
 */
public class CreateAccountFieldInfo {

    private int label;
    private int hint;
    private String parameterName;
    private String value;

    public int getLabel() {
        return label;
    }

    public void setLabel(int label) {
        this.label = label;
    }

    public int getHint() {
        return hint;
    }

    public void setHint(int hint) {
        this.hint = hint;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
