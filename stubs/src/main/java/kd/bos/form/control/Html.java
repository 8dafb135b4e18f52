// Stand-in for the platform's HTML control.
package kd.bos.form.control;

import kd.bos.form.BindingContext;

public class Html extends Control {

    @Override
    public void bindData(BindingContext bindingContext) {
        super.bindData(bindingContext);
    }
}
