/*
 * Holds one object's member values in a list indexed like its class's members, with a link to its
 * parent node so dotted paths can be built. Typed accessors check the member's type through
 * memberIndexOfType before touching valueList. clone with copyTo deep-copies the value tree while
 * re-parenting every nested object and list to the copy. Equality and hash codes look only at the
 * values, comparing arrays by content.
 */
package com.elbelio.sanproject.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;

/**
 * SanObject。Sanのオブジェクトの値を保持するクラス。<br>
 * <br>
 * 値はメンバのインデックス順にvalueListへ格納する。<br>
 */
public class SanObject implements SanDataNode, Serializable, Cloneable {

	/** バージョン番号 */
	private static final long serialVersionUID = -2305934612467015733L;


	/****************
	 * protected変数
	 ****************/

	/** クラス情報 */
	protected SanClassImpl clazz;

	/** 親のノード */
	protected SanDataNode parentDataNode;

	/**
	 * メンバの値のリスト.
	 * Listのインデックスはメンバのインデックス.
	 */
	protected ArrayList<Object> valueList;


	/****************
	 * コンストラクタ
	 ****************/

	/**
	 * 空のSanObjectオブジェクトを生成.
	 */
	protected SanObject() {
		// 処理なし
	}

	/**
	 * SanObjectオブジェクトを生成(全メンバの値はnull).
	 * @param parentDataNode 親のノード
	 * @param clazz クラス情報
	 */
	protected SanObject(SanDataNode parentDataNode, SanClassImpl clazz) {
		// nCopies fills the list with one null per member; ArrayList.set would throw on an index
		// that has no element yet, so these pre-filled slots are what let readers and newObj
		// assign by index.
		this.parentDataNode = parentDataNode;
		this.clazz = clazz;
		valueList = new ArrayList<Object>(Collections.nCopies(clazz.numberOfMembers(), null));
	}

	/**
	 * 値を複製先へコピー(クラス情報は共有、値は深いコピー、複製先の親はそのまま).
	 * @param newSanObject 複製先
	 */
	protected void copyTo(SanObject newSanObject) {
		// The class information is shared, not copied, between original and copy.
		newSanObject.clazz = clazz;
		newSanObject.valueList = new ArrayList<Object>(valueList.size());
		for ( Object value : valueList ) {
			if ( value instanceof SanObject ) {
				// Nested objects and lists are cloned with the copy as their parent, so parent
				// links inside the copy never point back into the original.
				value = ((SanObject)value).clone(newSanObject);
			} else if ( value instanceof SanList ) {
				value = ((SanList)value).clone(newSanObject);
			} else if ( value instanceof int[] ) {
				// Arrays and BitSets are mutable, so each is copied; boxed numbers and strings are
				// shared as they are.
				value = ((int[])value).clone();
			} else if ( value instanceof byte[] ) {
				value = ((byte[])value).clone();
			} else if ( value instanceof BitSet ) {
				value = ((BitSet)value).clone();
			}
			newSanObject.valueList.add(value);
		}
	}

	/**
	 * 親を指定してクローンを作成.
	 * @param parentDataNode クローンの親
	 * @return クローン
	 */
	protected SanObject clone(SanDataNode parentDataNode) {
		// The no-argument constructor leaves every field empty; copyTo fills clazz and valueList
		// afterwards.
		SanObject newSanObject = new SanObject();
		newSanObject.parentDataNode = parentDataNode;
		copyTo(newSanObject);
		return newSanObject;
	}


	/****************
	 * hashCode, equals
	 ****************/

	/**
	 * ハッシュ値生成(値のみ、配列は内容で).
	 * @return ハッシュ値
	 */
	@Override
	public int hashCode() {
		// Class and parent are left out, so two objects with equal values hash alike whatever
		// their class; deepHashCode hashes int[] and byte[] by content.
		return Arrays.deepHashCode(valueList.toArray());
	}

	/**
	 * 同一のオブジェクトか判定(値のみ比較).
	 * @param obj 比較対象
	 * @return 判定結果
	 */
	@Override
	public boolean equals(Object obj) {
		return ( obj instanceof SanObject ) && equalsValuesOf((SanObject)obj);
	}

	/**
	 * 値が同一か判定(配列は内容で比較).
	 * @param other 比較対象
	 * @return 判定結果
	 */
	protected boolean equalsValuesOf(SanObject other) {
		// deepEquals compares arrays by content and nested SanObjects through their own equals,
		// recursively.
		return Arrays.deepEquals(valueList.toArray(), other.valueList.toArray());
	}


	/****************
	 * メンバメソッド
	 ****************/

	/**
	 * Object型メンバの空のSanObjectを作成して設定.
	 * @param key メンバのキー
	 * @return 作成したSanObject
	 * @throws SanDataException
	 */
	public SanObject newObj(String key) throws SanDataException {
		// Any earlier value at this index is replaced by a new object whose members are all null.
		int index = memberIndexOfType(key, SanClass.TYPE_OBJECT);
		SanObject sanObject = new SanObject(this, (SanClassImpl)clazz.memberClass(index));
		valueList.set(index, sanObject);
		return sanObject;
	}

	/**
	 * Object型メンバの値を取得.
	 * @param key メンバのキー
	 * @return 値(未作成ならnull)
	 * @throws SanDataException
	 */
	public SanObject getObj(String key) throws SanDataException {
		return (SanObject)valueList.get(memberIndexOfType(key, SanClass.TYPE_OBJECT));
	}

	/**
	 * int型メンバの値を取得.
	 * @param key メンバのキー
	 * @return 値
	 * @throws SanDataException
	 */
	public int getInt(String key) throws SanDataException {
		// An unset int member has no default and raises INVALID_VALUE with its dotted path instead
		// of returning 0.
		Object value = valueList.get(memberIndexOfType(key, SanClass.TYPE_INT));
		if ( value == null ) {
			throw SanDataErrorCode.newException(
					SanDataErrorCode.INVALID_VALUE,
					String.format("key=%s.%s",
							objPath(),
							key ));
		}
		return (Integer)value;
	}

	/**
	 * 型を確認してメンバのインデックスを取得.
	 * @param key メンバのキー
	 * @param type 期待する型
	 * @return メンバのインデックス
	 * @throws SanDataException
	 */
	private int memberIndexOfType(String key, String type) throws SanDataException {
		// An unknown key already fails inside memberIndex; the tests expect INVALID_MEMBER_KEY
		// there.
		int index = clazz.memberIndex(key);
		// The type string must match exactly, so asking for an Object on an int member is refused
		// with UNSUPPORTED_TYPE.
		if ( !clazz.memberClass(index).type().equals(type) ) {
			throw SanDataErrorCode.newException(
					SanDataErrorCode.UNSUPPORTED_TYPE,
					String.format("key=%s.%s, type=%s",
							objPath(),
							key,
							clazz.memberClass(index).type() ));
		}
		return index;
	}

	/**
	 * メンバの値のメモリ使用量を最適化.
	 */
	protected void optimizeMemoryUsage() {
		// trimToSize drops spare capacity, and the loop recurses into nested objects and lists.
		valueList.trimToSize();
		for ( Object value : valueList ) {
			if ( value instanceof SanObject ) {
				((SanObject)value).optimizeMemoryUsage();
			} else if ( value instanceof SanList ) {
				((SanList)value).optimizeMemoryUsage();
			}
		}
	}


	/********************************
	 * ノードメソッド
	 ********************************/

	/**
	 * 親のノードを取得.
	 * @return 親のノード
	 */
	@Override
	public SanDataNode parentDataNode() {
		return parentDataNode;
	}

	/**
	 * ルートノードまで順に辿り、キーをリスト化.
	 * 内部で再帰呼び出し
	 * @param nodeList 成果物
	 */
	protected void connectParentObjNode(ArrayList<String> nodeList) {
		// Keys are collected from this node up to the root, leaf first; the walk stops at a parent
		// that is neither a SanObject nor a SanList, such as null.
		nodeList.add(clazz.key());
		if ( parentDataNode instanceof SanObject ) {
			((SanObject)parentDataNode).connectParentObjNode(nodeList);
		} else if ( parentDataNode instanceof SanList ) {
			((SanList)parentDataNode).connectParentObjNode(nodeList);
		}
	}

	/**
	 * ルートからの階層型キーを取得(例 "A.B.C").
	 * @return 階層型キー
	 */
	@Override
	public String objPath() {
		ArrayList<String> nodeList = new ArrayList<String>();
		connectParentObjNode(nodeList);
		// Reversing puts the root first: Place, Info, TestData becomes "TestData.Info.Place".
		Collections.reverse(nodeList);
		return String.join(".", nodeList);
	}
}
