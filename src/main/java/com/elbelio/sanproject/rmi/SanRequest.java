/*
 * Request message that reuses the SanData structure and differs only in its key and in cloning to
 * its own type.
 */
package com.elbelio.sanproject.rmi;

import com.elbelio.sanproject.data.SanData;
import com.elbelio.sanproject.data.SanDataException;

import java.io.Serializable;

public class SanRequest extends SanData implements Serializable, Cloneable {

	private static final long serialVersionUID = 2820296271216270548L;

	protected SanRequest(){}

	protected SanRequest( String dataFile ) throws SanDataException{

		super( dataFile );

	}

	@Override
	public String key(){
		// Example: an id of "Order" gives the key "Order.RequestData".
		return String.format( "%s.%s", id, "RequestData" );
	}

	@Override
	public SanRequest clone(){

		SanRequest cln = new SanRequest();

		cln.parentDataNode = null;

		copyTo( cln );

		return cln;

	}

}
