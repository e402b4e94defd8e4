/*
 * Response message built on SanData, with its own key suffix, same-type cloning, and a shortcut
 * that reads the error code from the response body.
 */
package com.elbelio.sanproject.rmi;

import com.elbelio.sanproject.data.SanData;
import com.elbelio.sanproject.data.SanDataException;

import java.io.Serializable;

public class SanResponse extends SanData implements Serializable, Cloneable {


	private static final long serialVersionUID = 1526320185843913934L;

	protected SanResponse(){}

	protected SanResponse( String dataFile ) throws SanDataException{

		super( dataFile );

	}

	@Override
	public String key(){
		return String.format( "%s.%s", id, "ResponseData" );
	}

	@Override
	public SanResponse clone(){

		SanResponse cln = new SanResponse();

		cln.parentDataNode = null;

		copyTo( cln );

		return cln;

	}


	/**
	 * Reads the int member ErrorCode inside the ErrorInfo object; if either is absent or of the
	 * wrong type, the SanDataException from the accessors propagates.
	 */
	public int errorCode() throws SanDataException{

		return getObj( "ErrorInfo" ).getInt( "ErrorCode" );

	}


}
