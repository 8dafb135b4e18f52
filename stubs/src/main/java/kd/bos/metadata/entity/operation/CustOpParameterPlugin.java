// Stand-in for the platform's designer plug-in of an operation's custom parameter editor: its view, model and main entity.
package kd.bos.metadata.entity.operation;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.metadata.entity.EntityMetadata;

public class CustOpParameterPlugin {
    /** The keys of the controls whose clicks reach this plug-in. */
    public final List<String> clickListeners = new ArrayList<>();
    private IFormView view;
    private IDataModel model;
    private EntityMetadata mainEntity;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IDataModel getModel() {
        return model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    /** The design metadata of the operation's entity. */
    public EntityMetadata getMainEntity() {
        return mainEntity;
    }

    public void setMainEntity(EntityMetadata mainEntity) {
        this.mainEntity = mainEntity;
    }

    public void addClickListeners(String... keys) {
        clickListeners.addAll(List.of(keys));
    }

    public Control getControl(String key) {
        return view.getControl(key);
    }

    public void initialize() {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void click(EventObject evt) {
    }

    public void closedCallBack(ClosedCallBackEvent evt) {
    }

    /** The parameter the editor saves. */
    public OperationParameter get() {
        return null;
    }
}
