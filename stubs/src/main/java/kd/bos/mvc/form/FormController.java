// Stand-in for the platform's controller of a form: the source of the form's events.
package kd.bos.mvc.form;

import kd.bos.form.IFormView;

public class FormController {
    private final IFormView view;

    public FormController(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }
}
