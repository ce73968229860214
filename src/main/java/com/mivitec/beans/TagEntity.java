/*
 * Serializable tag class with an id, a name and a list of Taginfo entries. The tags list stays
 * null until assigned, and each Taginfo repeats the class_id.
 */
package com.mivitec.beans;

import java.io.Serializable;
import java.util.List;

public class TagEntity implements Serializable {
	private static final long serialVersionUID = 721490350282320510L;
	public String class_id;
	public String class_name;
	public List<Taginfo> tags;

	public class Taginfo implements Serializable {
		private static final long serialVersionUID = 319940175758523507L;
		public String tag;
		public String tag_id;
		public String class_id;
	}
}
