/*
 * Resource ids for the HR export texts; each id's text is its constant name.
 */
package kd.bos.ext.hr.constants;

/**
 * 资源标识，传给ResManager.loadKDString。
 */
public enum BosExtHrRes {
	HRExport_1, HRExport_2, HRExport_3, HRExport_4, HRExport_5;

	public String resId() {
		return name();
	}
}
