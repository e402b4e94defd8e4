/*
 * Holds the attribute values of one typed member definition. A fixed table maps each of twelve
 * type names to an ordered list of allowed attribute keys. Each instance keeps a type index and a
 * list of slots that runs parallel to its type's key list. The string constructor fills the slots
 * with nulls; put parses a text value into the Java type that the key's position requires and
 * stores it; get and attrKeyList read slots back by key. equals and hashCode compare the type
 * index and each slot, comparing array slots by content.
 */
package com.elbelio.sanproject.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 属性を表すクラス。<br>
 * <br>
 * アプリケーションから直接利用しないでください。<br>
 * <br>
 * <br>
 */
public class SanAttrs implements Serializable {

	/** バージョン番号 */
	private static final long serialVersionUID = 7964925752494487871L;
	
	/****************
	 * public static定数定義
	 ****************/

	/** maxsize */
	public static final String ATTR_MAXSIZE = "maxsize";
	
	/** maxvalue */
	public static final String ATTR_MAXVALUE = "maxvalue";
	
	/** minvalue */
	public static final String ATTR_MINVALUE = "minvalue";
	
	/** values */
	public static final String ATTR_VALUES = "values";
	
	/** meanings_of_values */
	public static final String ATTR_MEANINGSOFVALUES = "meanings_of_values";
	
	/** maxlength */
	public static final String ATTR_MAXLENGTH = "maxlength";
	
	/** minlength */
	public static final String ATTR_MINLENGTH = "minlength";
	
	/** length */
	public static final String ATTR_LENGTH = "length";
	
	/** unit */
	public static final String ATTR_UNIT = "unit";
	
	/** displayname */
	public static final String ATTR_DISPLAYNAME = "displayname";

	/** displayformat */
	public static final String ATTR_DISPLAYFORMAT = "displayformat";

	/** funcname */
	public static final String ATTR_FUNCNAME = "funcname";
	

	/****************
	 * protected static定数定義
	 ****************/

	/** 型一覧 */
	protected static final List<String> allTypes;
	
	/** 属性リスト・データの型別 */
	protected static final List<List<String>> allAttrs;
	
	/** 属性リスト・データの型別(キーfor {@link #allTypes}) */
	// "Object"
	private static final int OBJECT = 0;
	// "String"
	private static final int STRING = 7;
	// "Data"
	private static final int DATA = 11;

	/**
	 * 型一覧と型別の属性リストを定義
	 */
	static {
		// The position of each name here is the type index stored in typeId, and the OBJECT,
		// STRING and DATA constants and the numeric cases in put rely on it, so reordering or
		// inserting names changes the meaning of every stored index.
		allTypes = Arrays.asList(
				"Object",
				"List",
				"int",
				"long",
				"float",
				"double",
				"boolean",
				"String",
				"BitSet",
				"int[]",
				"byte[]",
				"Data" );
		// Entry i lists the attribute keys of allTypes entry i, and a key's position in its list
		// is the slot index used by the constructor, get, attrKeyList and put; for example int
		// (index 2) has seven keys, so its instances get seven slots and values sits in slot 2.
		allAttrs = Arrays.asList(
				Arrays.asList( ATTR_DISPLAYNAME ),
				Arrays.asList( ATTR_MAXSIZE, ATTR_DISPLAYNAME ),
				Arrays.asList( ATTR_MAXVALUE, ATTR_MINVALUE, ATTR_VALUES, ATTR_MEANINGSOFVALUES, ATTR_UNIT, ATTR_DISPLAYNAME, ATTR_DISPLAYFORMAT ),
				Arrays.asList( ATTR_MAXVALUE, ATTR_MINVALUE, ATTR_UNIT, ATTR_DISPLAYNAME, ATTR_DISPLAYFORMAT ),
				Arrays.asList( ATTR_MAXVALUE, ATTR_MINVALUE, ATTR_UNIT, ATTR_DISPLAYNAME, ATTR_DISPLAYFORMAT ),
				Arrays.asList( ATTR_MAXVALUE, ATTR_MINVALUE, ATTR_UNIT, ATTR_DISPLAYNAME, ATTR_DISPLAYFORMAT ),
				Arrays.asList( ATTR_DISPLAYNAME ),
				Arrays.asList( ATTR_MAXLENGTH, ATTR_MINLENGTH, ATTR_DISPLAYNAME, ATTR_DISPLAYFORMAT ),
				Arrays.asList( ATTR_MAXSIZE, ATTR_DISPLAYNAME ),
				Arrays.asList( ATTR_LENGTH, ATTR_MAXVALUE, ATTR_MINVALUE, ATTR_UNIT, ATTR_DISPLAYNAME, ATTR_DISPLAYFORMAT ),
				Arrays.asList( ATTR_LENGTH, ATTR_DISPLAYNAME ),
				Arrays.asList( ATTR_DISPLAYNAME, ATTR_FUNCNAME )
				);
	}

	/**
	 * 型一覧の取得. 
	 * @return 型一覧
	 */
	public static List<String> allTypes() {
		// Returns a new list, so callers can change the result without touching the shared
		// fixed-size table.
		return new ArrayList<String>(allTypes);
	}

	/**
	 * 属性リストの取得.
	 * @param typeIndex	型キー
	 * @return 属性リスト
	 */
	protected static List<String> allAttrs(int typeIndex) {
		// A negative index is what indexOf returns for an unknown type name, so it yields an empty
		// list instead of an exception.
		if ( typeIndex < 0 ) {
			return new ArrayList<String>();
		}
		List<String> attrs = allAttrs.get(typeIndex);
		if ( attrs == null ) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(attrs);
	}

	/**
	 * 属性リストの取得.
	 * @param type	型
	 * @return 属性リスト
	 */
	public static List<String> allAttrs(String type) {
		if ( type == null ) {
			return new ArrayList<String>();
		}
		// The lookup is an exact, case-sensitive match, so for example "Int" gives -1 and an empty
		// list.
		return allAttrs(allTypes.indexOf(type));
	}


	/****************
	 * protected変数
	 ****************/

	/** 型 */
	protected int typeId;

	/** 属性のリスト */
	protected ArrayList<Object> attrList;


	/****************
	 * コンストラクタ
	 ****************/

	/**
	 * 空のSanAttrsオブジェクトを生成.
	 */
	protected SanAttrs() {
		// 処理なし
	}
	
	/**
	 * SanAttrsオブジェクトを生成.
	 * @param type 型
	 * @throws SanDataException
	 */
	protected SanAttrs(String type) throws SanDataException {
		// 型の設定
		typeId = allTypes.indexOf(type);
		// An unknown or null type name gives -1 from indexOf and is rejected here, so every
		// instance built this way has a typeId that is valid for allTypes and allAttrs.
		if ( typeId < 0 ) {
			throw SanDataErrorCode.newException(
					SanDataErrorCode.INVALID_TYPE,
					String.format("type=%s",
							type ));
		}

		// 属性のリストを初期化(全属性をnullで確保)
		int attrListSize = SanAttrs.allAttrs(type).size();
		// Each slot starts as null, which get returns as unset and attrKeyList skips; the slots
		// must exist because put stores with set, which throws for an index past the list's size.
		attrList = new ArrayList<Object>( attrListSize );
		for ( int i = 0 ; i < attrListSize ; ++i ) {
			attrList.add( null );
		}
	}

	/**
	 * コピーを生成.
	 * @return 自身のコピー
	 */
	@Override
	protected SanAttrs clone() {
		SanAttrs sanAttrs = new SanAttrs();
		sanAttrs.typeId = this.typeId;
		// The list is copied, so later puts on either object leave the other alone, but the stored
		// values themselves, including int[] and String[] arrays, are shared by reference.
		sanAttrs.attrList = new ArrayList<Object>(this.attrList);
		return sanAttrs;
	}


	/****************
	 * hashCode, equals
	 ****************/

	/**
	 * ハッシュコード値を取得.
	 * @return ハッシュコード値
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Mixes in the type index first and then each slot in order, so the same value in a
		// different slot gives a different hash.
		result = prime * result + typeId;
		// int[] and String[] values are hashed by content to agree with equals, which compares them
		// with Arrays.equals.
		for ( Object obj : attrList ) {
			if ( obj == null ) {
				result = prime * result + 0;
			} else if ( obj instanceof int[] ) {
				result = prime * result + Arrays.hashCode((int[])obj);
			} else if ( obj instanceof String[] ) {
				result = prime * result + Arrays.hashCode((String[])obj);
			} else {
				result = prime * result + obj.hashCode();
			}
		}
		return result;
	}

	/**
	 * 同一のオブジェクトか判定.
	 * @param obj 比較対象
	 * @return 判定結果
	 */
	@Override
	public boolean equals(Object obj) {
		// 自身の参照と同じか判定
		if ( obj == this ) {
			return true;
		}

		// SanAttrsか判定
		if ( !(obj instanceof SanAttrs) ) {
			return false;
		}

		// 判定
		SanAttrs otherSanAttrs = (SanAttrs)obj;
		if ( typeId != otherSanAttrs.typeId ) {
			return false;
		}
		ListIterator<Object> attrsIt = attrList.listIterator();
		ListIterator<Object> otherAttrsIt = otherSanAttrs.attrList.listIterator();
		while ( attrsIt.hasNext() && otherAttrsIt.hasNext() ) {
			Object attr = attrsIt.next();
			Object otherAttr = otherAttrsIt.next();
			if ( attr == null ) {
				if ( otherAttr == null ) {
					continue;
				} else {
					return false;
				}
			} else {
				if ( otherAttr == null ) {
					return false;
				}
			}
			// The runtime classes must match before values are compared, so an Integer and a Long
			// holding 5 are unequal; this check also makes the array casts below valid.
			if ( !attr.getClass().equals(otherAttr.getClass()) ) {
				return false;
			}
			if ( attr instanceof int[] ) {
				if ( !Arrays.equals( (int[])attr, (int[])otherAttr ) ) {
					return false;
				}
			} else if ( attr instanceof String[] ) {
				if ( !Arrays.equals( (String[])attr, (String[])otherAttr ) ) {
					return false;
				}
			} else {
				if ( !attr.equals(otherAttr) ) {
					return false;
				}
			}
		}
		// A slot left over on either side means the lists differ in length, which counts as
		// unequal.
		if ( attrsIt.hasNext() || otherAttrsIt.hasNext() ) {
			return false;
		}
		return true;
	}


	/********************************
	 * ゲッター・セッターメソッド
	 ********************************/

	/**
	 * 型の取得.
	 * @return 型
	 */
	public String type() {
		return allTypes.get(typeId);
	}

	/**
	 * 属性のキーリストを取得.
	 * @return 属性のキーリスト
	 */
	public List<String> attrKeyList() {
		// Slot i belongs to key i of the type's list, so each non-null slot contributes its key;
		// for an int with maxvalue and unit set, slots 0 and 4 give [maxvalue, unit].
		List<String> allAttrsOfSanData = allAttrs(typeId);
		ArrayList<String> setAttrsOfSanData = new ArrayList<String>();
		for ( int i = 0 ; i < attrList.size() ; i++ ) {
			if ( attrList.get(i) != null ) {
				setAttrsOfSanData.add( allAttrsOfSanData.get(i) );
			}
		}
		return setAttrsOfSanData;
	}

	/****************
	 * メンバメソッド
	 ****************/

	/**
	 * 属性を取得.
	 * @param index インデックス
	 * @return 属性
	 */
	protected Object get(int index) {
		return attrList.get(index);
	}

	/**
	 * 属性を取得.
	 * @param attrKey 属性のキー
	 * @return 属性
	 * @throws SanDataException
	 */
	public Object get(String attrKey) throws SanDataException {
		int index = allAttrs(typeId).indexOf(attrKey);
		// A key the type does not define is reported as INVALID_ATTR_KEY, while a defined but
		// unset key returns null.
		if ( index < 0 ) {
			throw SanDataErrorCode.newException(
					SanDataErrorCode.INVALID_ATTR_KEY,
					String.format("type=%s, attrKey=%s",
							type(),
							attrKey ));
		}
		return attrList.get(index);
	}

	/**
	 * 属性を設定.
	 * @param attrKey 属性のキー
	 * @param value 設定値
	 * @throws SanDataException
	 */
	protected void put(String attrKey, String value) throws SanDataException {
		// An unknown key gives -1, which matches no case below, leaves o null and ends in the
		// INVALID_ATTR_KEY exception at the end.
		int index = allAttrs(typeId).indexOf(attrKey);
		Object o = null;
		// The outer switch selects by type index and the inner one by slot index; each case
		// comment names the key and the Java type stored, and these must agree with the key order
		// in allAttrs.
		switch ( typeId ) {
		case OBJECT:
			switch( index ) {
			case 0: // displayname
				o = value;
				break;
			default:
				break;
			}
			break;
		case 1: // List
			switch( index ) {
			case 0: // maxsize	int
				// Integer.valueOf throws NumberFormatException for non-numeric text, and that
				// exception reaches the caller in place of INVALID_ATTR_KEY.
				o = Integer.valueOf(value);
				break;
			case 1: // displayname	String
				o = value;
				break;
			default:
				break;
			}
			break;
		case 2: // int
			switch( index ) {
			case 0: // maxvalue	int
			case 1: // minvalue	int
				o = Integer.valueOf(value);
				break;
			case 2: // values	int[]
				// Accepts a bracketed comma list such as "[1, 2, -3]": the greedy group takes the
				// text between the first [ and the last ], giving "1, 2, -3", and each piece is
				// matched for an optional minus sign and digits, producing {1, 2, -3}.
				Pattern ptn2c = Pattern.compile("\\s*\\[(.+)\\]\\s*");
				Pattern ptnIntv2c = Pattern.compile("\\s*(-?\\d+)");
				Matcher mtc2c = ptn2c.matcher(value);
				if ( ! mtc2c.find() ) {
					break;
				}
				String[] arrayS2c = mtc2c.group(1).split(",");
				// A body of commas only, such as "[,,]", splits into zero pieces because split
				// drops trailing empty strings, so it leaves o null.
				if ( arrayS2c.length == 0 ) {
					break;
				}
				int[] array2c = new int[arrayS2c.length];
				for ( int i = 0 ; i < arrayS2c.length ; ++i ) {
					Matcher mtcItem2c = ptnIntv2c.matcher(arrayS2c[i]);
					// A piece with no digits, such as the empty middle of "[1,,2]", discards the
					// whole array; since find searches anywhere in the piece, "3x" and "x3" are
					// both read as 3.
					if ( ! mtcItem2c.find() ) {
						array2c = null;
						break;
					}
					// Digits beyond the int range, such as "99999999999", make parseInt throw
					// NumberFormatException.
					array2c[i] = Integer.parseInt(mtcItem2c.group(1));
				}
				o = array2c;
				break;
			case 3: // meanings_of_values	String[]
				Pattern ptn2d = Pattern.compile("\\s*\\[(.+)\\]\\s*");
				// Each piece must contain a non-blank character; leading and trailing whitespace
				// is trimmed and inner spaces are kept, so "[low, high level ]" gives {"low",
				// "high level"}, while an inner tab fails the match.
				Pattern ptnStrv2d = Pattern.compile("^\\s*([\\S]|[\\S][ \\S]*[\\S])\\s*$");
				Matcher mtc2d = ptn2d.matcher(value);
				if ( ! mtc2d.find() ) {
					break;
				}
				String[] arrayS2d = mtc2d.group(1).split(",");
				String[] array2d = new String[arrayS2d.length];
				for ( int i = 0 ; i < arrayS2d.length ; ++i ) {
					Matcher mtcItem2d = ptnStrv2d.matcher(arrayS2d[i]);
					if ( ! mtcItem2d.find() ) {
						array2d = null;
						break;
					}
					array2d[i] = mtcItem2d.group(1);
				}
				o = array2d;
				break;
			case 4: // unit	String
			case 5: // displayname	String
			case 6: // displayformat	String
				o = value;
				break;
			default:
				break;
			}
			break;
		case 3: // long
			switch( index ) {
			case 0: // maxvalue	long
			case 1: // minvalue	long
				o = Long.valueOf(value);
				break;
			case 2: // unit	String
			case 3: // displayname	String
			case 4: // displayformat	String
				o = value;
				break;
			default:
				break;
			}
			break;
		case 4: // float
			switch( index ) {
			case 0: // maxvalue	float
			case 1: // minvalue	float
				o = Float.valueOf(value);
				break;
			case 2: // unit	String
			case 3: // displayname	String
			case 4: // displayformat	String
				o = value;
				break;
			default:
				break;
			}
			break;
		case 5: // double
			switch( index ) {
			case 0: // maxvalue	double
			case 1: // minvalue	double
				o = Double.valueOf(value);
				break;
			case 2: // unit	String
			case 3: // displayname	String
			case 4: // displayformat	String
				o = value;
				break;
			default:
				break;
			}
			break;
		case 6: // boolean
			switch( index ) {
			case 0: // displayname	String
				o = value;
				break;
			default:
				break;
			}
			break;
		case STRING:
			switch( index ) {
			case 0: // maxlength	int
			case 1: // minlength	int
				o = Integer.valueOf(value);
				break;
			case 2: // displayname	String
			case 3: // displayformat	String
				o = value;
				break;
			default:
				break;
			}
			break;
		case 8: // BitSet
			switch( index ) {
			case 0: // maxsize	int
				o = Integer.valueOf(value);
				break;
			case 1: // displayname	String
				o = value;
				break;
			default:
				break;
			}
			break;
		case 9: // int[]
			switch( index ) {
			case 0: // length	int
				o = Integer.valueOf(value);
				break;
			case 1: // maxvalue	int[]
			case 2: // minvalue	int[]
				// For an int[] type, maxvalue and minvalue hold one bound per element and are
				// parsed from the same bracketed list form as the int values attribute.
				Pattern ptn9e = Pattern.compile("\\s*\\[(.+)\\]\\s*");
				Pattern ptnIntv9e = Pattern.compile("\\s*(-?\\d+)");
				Matcher mtc9e = ptn9e.matcher(value);
				if ( ! mtc9e.find() ) {
					break;
				}
				String[] arrayS9e = mtc9e.group(1).split(",");
				if ( arrayS9e.length == 0 ) {
					break;
				}
				int[] array9e = new int[arrayS9e.length];
				for ( int i = 0 ; i < arrayS9e.length ; ++i ) {
					Matcher mtcItem9e = ptnIntv9e.matcher(arrayS9e[i]);
					if ( ! mtcItem9e.find() ) {
						array9e = null;
						break;
					}
					array9e[i] = Integer.parseInt(mtcItem9e.group(1));
				}
				o = array9e;
				break;
			case 3: // unit	String
			case 4: // displayname	String
			case 5: // displayformat	String
				o = value;
				break;
			default:
				break;
			}
			break;
		case 10: // byte[]
			switch( index ) {
			case 0: // length	int
				o = Integer.valueOf(value);
				break;
			case 1: // displayname	String
				o = value;
				break;
			default:
				break;
			}
			break;
		case DATA:
			switch( index ) {
			case 0: // displayname	String
				o = value;
				break;
			case 1: // funcname	String
				o = value;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// A null o covers an unknown key, an unhandled index and every rejected list, so all of
		// these throw here and leave the slot unchanged.
		if ( o != null ) {
			attrList.set(index, o);
		} else {
			throw SanDataErrorCode.newException(
					SanDataErrorCode.INVALID_ATTR_KEY,
					String.format("type=%s, attrKey=%s, value=%s",
							type(),
							attrKey, value ));
		}
	}
}
