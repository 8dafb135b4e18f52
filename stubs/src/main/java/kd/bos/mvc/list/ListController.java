// Stand-in for the platform's controller of a list: the source of the list's events.
package kd.bos.mvc.list;

import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormController;

public class ListController extends FormController {

    public ListController(IFormView view) {
        super(view);
    }
}
