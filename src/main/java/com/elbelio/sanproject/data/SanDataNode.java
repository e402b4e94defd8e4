/*
 * A node in the data tree: it links to its parent and reports its dotted path.
 */
package com.elbelio.sanproject.data;

public interface SanDataNode {

	public SanDataNode parentDataNode();
	public String objPath();

}
