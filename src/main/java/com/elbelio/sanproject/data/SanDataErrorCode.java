/*
 * Defines the error kinds of the data layer, each pairing a numeric code with a message prefix,
 * and builds SanDataException instances from them. Callers pick a constant and optionally pass
 * extra text, which is appended after the prefix, and a cause. Codes repeat across constants (most
 * use 2), so a caught exception's getCode alone cannot tell them apart; the message prefix does.
 */
package com.elbelio.sanproject.data;

public enum SanDataErrorCode{
	UNKNOWN_ERROR ( -1,"Unknown error occurred : " ),
	NORMAL_END (     0, "Normal end" ),
	INVALID_DATA_FILE ( 0,"Invalid dataFile : " ),
	INVALID_MEMBER_KEY ( 2,"Invalid memberKey : " ),
	INVALID_ATTR_KEY ( 2,"Invalid attrKey : " ),
	UNSUPPORTED_TYPE ( 2,"Unsupported Type : " ),
	INVALID_TYPE ( 2,"Invalid Type : " ),
	INVALID_VALUE_FORMAT ( 2,"Invalid value format : " ),
	VALUE_OUT_OF_RANGE ( 2,"Value out of range : " ),
	INVALID_VALUE ( 2,"Invalid value : " ),
	LIST_SIZE_OUT_OF_BOUNDS ( 2,"List size out of bounds : " );

	private int code;
	private String message;

	private SanDataErrorCode( int code, String message ){
		this.code = code;
		this.message = message;
	}

	public static SanDataException newException( SanDataErrorCode errorCode ){
		return new SanDataException( String.format( "%s", errorCode.message ), errorCode.code );
	}

	/**
	 * Example: INVALID_ATTR_KEY with infoMessage "size" yields message "Invalid attrKey : size"
	 * and code 2; a null infoMessage is formatted as the text "null".
	 */
	public static SanDataException newException( SanDataErrorCode errorCode, String infoMessage ){
		return new SanDataException( String.format( "%s%s", errorCode.message, infoMessage ), errorCode.code );
	}

	/**
	 * The message is the bare prefix; the code comes from the constant, not from the cause.
	 */
	public static SanDataException newException( SanDataErrorCode errorCode, Throwable cause ){
		return new SanDataException( String.format( "%s", errorCode.message ), cause, errorCode.code );
	}

	public static SanDataException newException( SanDataErrorCode errorCode, String infoMessage, Throwable cause ){
		return new SanDataException( String.format( "%s%s", errorCode.message, infoMessage ), cause, errorCode.code );
	}

}
