/*
 * Checked exception for the data layer that carries an integer code next to the message, readable
 * through getCode.
 */
package com.elbelio.sanproject.data;

public class SanDataException extends Exception{

	private static final long serialVersionUID = 8285816288136752118L;

	/**
	 * Left at the field default 0 unless a constructor sets it or inherits it from a
	 * SanDataException cause.
	 */
	protected int code;


	public SanDataException() {
		super();
		this.code = 0;
	}

	public SanDataException( String message ) {
		super( message );
		this.code = 0;
	}

	/**
	 * The code is copied only when the cause is itself a SanDataException; any other cause leaves
	 * it at 0.
	 */
	public SanDataException( String message, Throwable cause ) {
		super( message, cause );
		if ( cause instanceof SanDataException ) {
			this.code = ( (SanDataException)cause ).code;
		}
	}

	public SanDataException( Throwable cause ) {
		super( cause );
		if ( cause instanceof SanDataException ) {
			this.code = ( (SanDataException)cause ).code;
		}
	}

	public SanDataException( int code ) {
		super();
		this.code = code;
	}

	public SanDataException( String message, int code ) {
		super( message );
		this.code = code;
	}

	/**
	 * An explicit code always wins over any code the cause carries.
	 */
	public SanDataException( String message, Throwable cause, int code ) {
		super( message, cause );
		this.code = code;
	}

	public SanDataException( Throwable cause, int code ) {
		super( cause );
		this.code = code;
	}

	public int getCode(){
		return code;
	}
}
