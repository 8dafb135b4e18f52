// Stand-in for the platform's organization property: base data with an org function and view scheme, from the
// field spec {"ref", "prop": "kd.bos.entity.property.OrgProp", "orgFunc", "viewScheme"}.
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.entity.property.org.OrgViewSchemeProp;

public class OrgProp extends BasedataProp {

    public String getOrgFunc() {
        Object func = ((Map<?, ?>) getFieldSpec()).get("orgFunc");
        return func == null ? null : func.toString();
    }

    public OrgViewSchemeProp getOrgViewScheme() {
        Object scheme = ((Map<?, ?>) getFieldSpec()).get("viewScheme");
        return scheme == null ? null : new OrgViewSchemeProp(scheme.toString());
    }
}
