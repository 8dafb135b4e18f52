// Stand-in for the platform's parameter to show a base data or bill form, with its primary key.
package kd.bos.base;

import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    @Override
    public String describe() {
        return (pkId == null ? "" : " pkId=" + pkId) + super.describe();
    }
}
