// Stand-in for the hbss app's login service: login configs from "hbss_loginconfig" rows, verify codes from "hbss_verifycode" rows, login log into "hbss_loginlog".
package kd.bos.stub.service.hrmp.hbss;

import java.util.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.encrypt.Encrypters;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.Store;

public class IHBSSLoginService {

    /** The config of that number as the project's LoginConfigDTO, or null. */
    public Object getHrLoginConfig(String number) throws ClassNotFoundException {
        DynamicObject row = BusinessDataServiceHelper.loadSingle("hbss_loginconfig", "", new QFilter[]{new QFilter("number", "=", number)});
        if (row == null) {
            return null;
        }
        JSONObject dto = new JSONObject();
        dto.put("loginConfigNumber", row.getString("number"));
        dto.put("redirectFormId", row.getString("redirectform"));
        dto.put("pcRedirectFormId", row.getString("redirectappformid"));
        dto.put("langCode", row.getString("langcode"));
        return dto.toJavaObject(Class.forName("kd.bos.ext.hr.web.dto.LoginConfigDTO"));
    }

    /** Auth info "type#value#masked#code": true when a verify code row holds that value and code. */
    public Boolean isHrLogin(String authInfoEncrypt) {
        String[] auth = Encrypters.decode(authInfoEncrypt).split("#");
        return BusinessDataServiceHelper.load("hbss_verifycode", "", new QFilter[]{
                new QFilter("value", "=", auth[1]), new QFilter("code", "=", auth[3])}).length > 0;
    }

    /** Adds the LoginOpDTO to the login log. */
    public void insertLoginOpLog(Object loginOpDTO) {
        JSONObject op = (JSONObject) JSON.toJSON(loginOpDTO);
        JSONObject row = new JSONObject();
        row.put("id", Store.rows("hbss_loginlog").size() + 1);
        row.put("username", op.getString("userName"));
        row.put("optype", op.getString("opType"));
        row.put("opdetailtype", op.getString("opDetailType"));
        row.put("clienttype", op.getString("clientType"));
        row.put("optime", new Date().getTime());
        Store.rows("hbss_loginlog").add(Store.toObject(Store.type("hbss_loginlog"), row));
        LogFactory.getLog(IHBSSLoginService.class).info("login log: {}", row);
    }
}
