// Stand-in for the platform's data binding context handed to controls.
package kd.bos.form;

public class BindingContext {
}
