/*
 * A reference property to a query entity. The two sets name the HR base entities whose edit text
 * is their number alone: employees and department employees.
 */
package kd.bos.ext.hr.metadata.prop;

import java.util.Set;

public interface IQueryProp {

	Set<String> employees = Set.of("hrpi_employee");

	Set<String> depEmps = Set.of("hrpi_depemp");
}
