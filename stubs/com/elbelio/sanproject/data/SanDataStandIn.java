package com.elbelio.sanproject.data;

/**
 * Stand-in helper of the stand-in San server (stubs/, not part of the library): reaches SanData's
 * protected copyTo for {@code com.elbelio.sanproject.rmi.SanServerStandIn}.
 */
public class SanDataStandIn {

	private SanDataStandIn() {
	}

	/**
	 * Copies the class, attributes and values of source into target; target keeps its own id.
	 * @param source data read from a file
	 * @param target request or response to fill
	 * @return target
	 */
	public static <T extends SanData> T copyValues(SanData source, T target) {
		String id = target.id;
		source.copyTo(target);
		target.id = id;
		return target;
	}
}
