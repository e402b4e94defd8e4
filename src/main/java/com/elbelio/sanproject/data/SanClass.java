package com.elbelio.sanproject.data;

import java.util.List;

/**
 * Sanクラスのインターフェース.<br>
 * <br>
 *<br>
 */
public interface SanClass {
	
	/****************
	 * public定数定義
	 ****************/

	/** Sanデータ型 Object */
	public static final String TYPE_OBJECT		= "Object";

	/** Sanデータ型 リスト */
	public static final String TYPE_LIST		= "List";

	/** Sanデータ型 整数 */
	public static final String TYPE_INT			= "int";

	/** Sanデータ型 長整数 */
	public static final String TYPE_LONG		= "long";

	/** Sanデータ型 小数 */
	public static final String TYPE_FLOAT		= "float";

	/** Sanデータ型 倍精度小数 */
	public static final String TYPE_DOUBLE		= "double";

	/** Sanデータ型 ブール値 */
	public static final String TYPE_BOOLEAN	= "boolean";

	/** Sanデータ型 文字列 */
	public static final String TYPE_STRING		= "String";

	/** Sanデータ型 ビット列 */
	public static final String TYPE_BITSET		= "BitSet";

	/** Sanデータ型 整数配列 */
	public static final String TYPE_INTARRAY	= "int[]";

	/** Sanデータ型 byte配列 */
	public static final String TYPE_BYTEARRAY	= "byte[]";

	/** Sanデータ型 */
	public static final String TYPE_DATA		= "Data";

	/********************************
	 * ゲッターメソッド
	 ********************************/

	/**
	 * インデックスの取得.
	 * @return インデックス
	 */
	public int index();

	/**
	 * キーの取得.
	 * @return キー
	 */
	public String key();

	/**
	 * 型の取得.
	 * @return 型
	 */
	public String type();

	/**
	 * 属性そのものの取得.
	 * @return 属性そのもの
	 */
	public SanAttrs attrs();

	/**
	 * 属性の取得.
	 * @param attrKey 属性のキー
	 * @return 属性
	 * @throws SanDataException
	 */
	public Object attr(String attrKey) throws SanDataException;

	/**
	 * 親を取得.
	 * @return 親
	 */
	public SanClass parentClass();

	/**
	 * 階層型キーを取得.
	 * @return 階層型キー
	 */
	public String path();


	/****************
	 * メンバメソッド
	 ****************/

	/**
	 * メンバのインデックスを取得.
	 * @param memberKey メンバのキー
	 * @return メンバのインデックス
	 * @throws SanDataException
	 */
	public int memberIndex(String memberKey) throws SanDataException;

	/**
	 * メンバのクラス情報を取得.
	 * @param memberIndex メンバのインデックス
	 * @return メンバのクラス情報
	 */
	public SanClass memberClass(int memberIndex);

	/**
	 * メンバのクラス情報を取得.
	 * @param memberKey メンバのキー
	 * @return メンバのクラス情報
	 * @throws SanDataException
	 */
	public SanClass memberClass(String memberKey) throws SanDataException;

	/**
	 * メンバ数を取得.
	 * @return メンバ数
	 */
	public int numberOfMembers();
	
	/**
	 * メンバのキーリスト取得
	 * @return リスト
	 */
	public List<String> memberKeyList();
	
	/**
	 * メンバのクラス情報のリスト取得
	 * @return リスト
	 */
	public List<SanClass> memberClassList();
}
