/*
 * Checked exception for the remote layer that carries an integer code. Its constructors mirror
 * SanDataException: the code defaults to 0, an explicit code wins, and it is copied from a cause
 * only when that cause is a SanRmiException.
 */
package com.elbelio.sanproject.rmi;

public class SanRmiException extends Exception{

	private static final long serialVersionUID = 5815421342071689490L;

	protected int code;


	public SanRmiException() {
		super();
		this.code = 0;
	}

	public SanRmiException( String message ) {
		super( message );
		this.code = 0;
	}

	/**
	 * A cause of any other exception type, SanDataException included, leaves the code at 0.
	 */
	public SanRmiException( String message, Throwable cause ) {
		super( message, cause );
		if ( cause instanceof SanRmiException ) {
			this.code = ( (SanRmiException)cause ).code;
		}
	}

	public SanRmiException( Throwable cause ) {
		super( cause );
		if ( cause instanceof SanRmiException ) {
			this.code = ( (SanRmiException)cause ).code;
		}
	}

	public SanRmiException( int code ) {
		super();
		this.code = code;
	}

	public SanRmiException( String message, int code ) {
		super( message );
		this.code = code;
	}

	public SanRmiException( String message, Throwable cause, int code ) {
		super( message, cause );
		this.code = code;
	}

	public SanRmiException( Throwable cause, int code ) {
		super( cause );
		this.code = code;
	}

	public int getCode(){
		return code;
	}
}
