/*
 * Serializable group with a rows_name, a flag and a list of RowsInfo items. The rows list has no
 * initializer, so it stays null until assigned.
 */
package com.mivitec.beans;

import java.io.Serializable;
import java.util.List;

public class CollegeTag implements Serializable {
	private static final long serialVersionUID = 7696667234327865182L;
	public String rows_name;
	public String flag;
	public List<RowsInfo> rows;

	public class RowsInfo implements Serializable {
		private static final long serialVersionUID = 319940175758523507L;
		public String id;
		public String name;
		public String cname;
	}

}
