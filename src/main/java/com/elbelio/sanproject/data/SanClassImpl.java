/*
 * Builds and navigates a tree of member definitions. Each node keeps parallel lists for its
 * children, holding keys, SanAttrs and child nodes, so index i in each list refers to the same
 * member. A node stores no key, type or attributes of its own. It reads them from its parent's
 * lists at its own index, asks the parent directly when the parent is another SanClass
 * implementation, and gets null when it has no parent. path walks the parent chain upward and
 * joins the collected segments from the top down.
 */
package com.elbelio.sanproject.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * Sanメンバクラス実装のクラス.<br>
 * <br>
 *<br>
 */
public class SanClassImpl implements SanClass, Serializable {

	/** バージョン番号 */
	private static final long serialVersionUID = -7597536272474276018L;
	

	/****************
	 * protected変数
	 ****************/

	/** 親のクラス */
	protected SanClass parentClass;

	/** 親のメンバリストでの自身のインデックス */
	protected int index;

	/**
	 * メンバのキーのリスト.
	 * Listのインデックスはメンバのインデックス.
	 */
	protected ArrayList<String> memberKeyList;

	/**
	 * メンバの属性のリスト.
	 * Listのインデックスはメンバのインデックス.
	 */
	protected ArrayList<SanAttrs> memberAttrsList;

	/**
	 * メンバのSanClassImplクラスのリスト.
	 * Listのインデックスはメンバのインデックス.
	 */
	protected ArrayList<SanClassImpl> memberClassList;


	/****************
	 * コンストラクタ
	 ****************/
	
	/**
	 * 空のSanClassオブジェクトを生成.
	 */
	protected SanClassImpl() {
	}
	
	/**
	 * SanClassImplを生成.
	 */
	protected SanClassImpl(SanClass parentClass, int index) {
		this.parentClass = parentClass;
		this.index = index;
	}
	
	/**
	 * コピーを生成.
	 * @return コピー
	 */
	@Override
	protected SanClassImpl clone() {
		SanClassImpl sanClassImpl = new SanClassImpl();
		sanClassImpl.parentClass = this.parentClass;
		sanClassImpl.index = this.index;
		// The member lists are shared, not copied, so members added through either object appear
		// in both; clone(SanClass, int) below builds independent lists.
		sanClassImpl.memberKeyList = this.memberKeyList;
		sanClassImpl.memberAttrsList = this.memberAttrsList;
		sanClassImpl.memberClassList = this.memberClassList;
		return sanClassImpl;
	}
	
	/**
	 * メンバを追加.
	 * @param memberKey メンバのキー
	 * @param type	Sanデータ型
	 * @return 追加したメンバのクラス情報
	 * @throws SanDataException
	 */
	protected SanClassImpl newMemberClass(String memberKey, String type) throws SanDataException {
		// 遅延初期化
		// All three member lists are created together and always have the same length, so a null
		// memberKeyList means the node has no members.
		if ( memberKeyList == null ) {
			memberKeyList = new ArrayList<String>();
			memberAttrsList = new ArrayList<SanAttrs>();
			memberClassList = new ArrayList<SanClassImpl>();
		}

		// メンバキー追加
		memberKeyList.add(memberKey);

		// メンバー定義追加
		memberAttrsList.add( new SanAttrs(type) );
		
		// クラス情報追加
		SanClassImpl sanClassImpl = new SanClassImpl(
				this,
				memberKeyList.size() - 1 );
		// The new node's index is the position its key and attrs were just appended at, which
		// key(), type() and attrs() later use to read them back; a duplicate key is appended as a
		// separate member, and memberIndex then finds the first one.
		memberClassList.add( sanClassImpl );

		// 結果を返し終了
		return sanClassImpl;
	}

	
	/****************
	 * hashCode, equals
	 ****************/

	/**
	 * ハッシュ値生成.
	 * @return ハッシュ値
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// key() and attrs() are read from the parent's lists, so a node's hash depends on where it
		// sits, and hashing the member list recurses into every child.
		result = prime * result + key().hashCode();
		result = prime * result + attrs().hashCode();
		result = prime * result + Objects.hashCode(memberClassList);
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
		
		// SanClassImpl型か判定
		if ( !(obj instanceof SanClassImpl) ) {
			return false;
		}
		
		// 判定
		SanClassImpl otherSanClassImpl = (SanClassImpl)obj;
		
		// Compares key, attributes and the whole member subtree but not index or parent, so equal
		// definitions at different positions or under different parents are equal.
		if ( !key().equals(otherSanClassImpl.key()) ) {
			return false;
		}
		if ( !attrs().equals(otherSanClassImpl.attrs()) ) {
			return false;
		}
		if ( !Objects.equals(memberClassList, otherSanClassImpl.memberClassList) ) {
			return false;
		}

		return true;
	}

	
	/********************************
	 * ゲッター・セッターメソッド
	 ********************************/

	/**
	 * インデックスの取得.
	 * @return インデックス
	 */
	public int index() {
		return index;
	}

	/**
	 * キーの取得.
	 * @return キー
	 */
	public String key() {
		String key = null;
		SanClass parentClass = parentClass();
		if ( parentClass != null ) {
			if ( parentClass instanceof SanClassImpl ) {
				SanClassImpl parentSanClassImpl = (SanClassImpl)parentClass;
				// index is this node's position in the parent's parallel lists, fixed when the
				// node was created.
				key = parentSanClassImpl.memberKeyList.get( index );
			} else {
				key = parentClass.key();
			}
		}
		return key;
	}

	/**
	 * 型の取得.
	 * @return 型
	 */
	public String type() {
		String type = null;
		SanClass parentClass = parentClass();
		if ( parentClass != null ) {
			if ( parentClass instanceof SanClassImpl ) {
				SanClassImpl parentSanClassImpl = (SanClassImpl)parentClass;
				type = parentSanClassImpl.memberAttrsList.get( index ).type();
			} else {
				type = parentClass.type();
			}
		}
		return type;
	}

	/**
	 * 属性そのものの取得.
	 * @return 属性そのもの
	 */
	public SanAttrs attrs() {
		SanAttrs attrs = null;
		SanClass parentClass = parentClass();
		if ( parentClass != null ) {
			if ( parentClass instanceof SanClassImpl ) {
				SanClassImpl parentSanClassImpl = (SanClassImpl)parentClass;
				attrs = parentSanClassImpl.memberAttrsList.get( index );
			} else {
				attrs = parentClass.attrs();
			}
		}
		return attrs;
	}

	/**
	 * 属性の値取得.
	 * @param attrKey 属性のキー
	 * @return 属性の値
	 * @throws SanDataException
	 */
	public Object attr(String attrKey) throws SanDataException {
		Object attr = null;
		SanClass parentClass = parentClass();
		if ( parentClass != null ) {
			if ( parentClass instanceof SanClassImpl ) {
				SanClassImpl parentSanClassImpl = (SanClassImpl)parentClass;
				attr = parentSanClassImpl.memberAttrsList.get( index ).get( attrKey );
			} else {
				attr = parentClass.attr(attrKey);
			}
		}
		return attr;
	}
	
	/**
	 * 親のクラス情報を取得.
	 * @return 親のクラス情報
	 */
	public SanClass parentClass() {
		return parentClass;
	}


	/****************
	 * メンバメソッド
	 ****************/

	/**
	 * ルートノードまで順に辿り、ノード名をリスト化.
	 * 内部で再帰呼び出し
	 * @param classNodes 成果物
	 */
	protected void connectParentClassNode(ArrayList<String> classNodes) {
		// Adds this node's segment before the parent's, so the list runs from this node up to the
		// top; a node of any other type adds an empty segment instead of its key.
		if ( type().equals(SanClassImpl.TYPE_DATA) ) {
			// キーを使う
			classNodes.add(key());
		} else if ( type().equals(SanClassImpl.TYPE_OBJECT) ) {
			// キーを使う
			classNodes.add(key());
		} else if ( type().equals(SanClassImpl.TYPE_LIST) ) {
			// キーに[]を付ける
			classNodes.add(key() + "[]");
		} else {
			// プリミティブな型は空文字
			classNodes.add("");
		}
		// 再帰呼び出し
		SanClass parentClass = parentClass();
		// Recursion stops at a node whose parent is null or not a SanClassImpl, so that node's
		// segment is the last element added.
		if ( parentClass != null ) {
			if ( parentClass instanceof SanClassImpl ) {
				SanClassImpl parentSanClassImpl = (SanClassImpl)parentClass;
				parentSanClassImpl.connectParentClassNode(classNodes);
			}
		}
	}

	/**
	 * 階層型キーを取得.
	 * @return 階層型キー
	 */
	public String path() {
		ArrayList<String> parentClassNodes = new ArrayList<String>();
		connectParentClassNode(parentClassNodes);
		StringBuilder sb = null;
		// Iterates from the end to put the topmost segment first; for a List member items under an
		// Object member order that is the top node reached, [items[], order] becomes
		// "order.items[]".
		ListIterator<String> iter = parentClassNodes.listIterator(parentClassNodes.size());
		while ( iter.hasPrevious() ) {
			if ( sb == null ) {
				sb = new StringBuilder(256);
			} else {
				sb.append(".");
			}
			sb.append(iter.previous());
		}
		// connectParentClassNode always adds at least one segment, so sb has been created by this
		// point.
		return sb.toString();
	}

	/**
	 * メンバのインデックスを取得.
	 * @param key メンバのキー
	 * @return メンバのインデックス
	 * @throws SanDataException
	 */
	public int memberIndex(String key) throws SanDataException {
		// A node with no members has a null key list, so any key is reported as INVALID_MEMBER_KEY
		// together with this node's path.
		int index = ( memberKeyList == null ) ? -1 : memberKeyList.indexOf(key);
		if ( index == -1 ) {
			throw SanDataErrorCode.newException(
					SanDataErrorCode.INVALID_MEMBER_KEY,
					String.format("key=%s.%s",
							path(),
							key ));
		}
		return index;
	}

	/**
	 * メンバのクラス情報を取得.
	 * @param index メンバのインデックス
	 * @return メンバのクラス情報
	 */
	public SanClass memberClass(int index) {
		return memberClassList.get(index);
	}

	/**
	 * メンバのクラス情報を取得.
	 * @param key メンバのキー
	 * @return メンバのクラス情報
	 * @throws SanDataException
	 */
	public SanClass memberClass(String key) throws SanDataException {
		return memberClass(memberIndex(key));
	}

	/**
	 * メンバ数を取得.
	 * @return メンバ数
	 */
	public int numberOfMembers() {
		return (memberKeyList == null) ? 0 : memberKeyList.size();
	}
	
	/**
	 * メンバのキーリスト取得
	 * @return リスト
	 */
	@SuppressWarnings("unchecked")
	public List<String> memberKeyList() {
		// Returns a shallow copy so callers cannot reorder the node's own list; a memberless node
		// returns the immutable empty list.
		return ( memberKeyList == null ) ? Collections.<String>emptyList() : (List<String>)memberKeyList.clone();
	}
	
	/**
	 * メンバのクラス情報のリスト取得
	 * @return リスト
	 */
	@SuppressWarnings("unchecked")
	public List<SanClass> memberClassList() {
		return ( memberClassList == null ) ? Collections.<SanClass>emptyList()
										   : (List<SanClass>)memberClassList.clone();
	}

	/**
	 * メモリ使用量の最適化.
	 */
	protected void optimizeMemoryUsage() {
		// Trims spare capacity from each list, then recurses through every descendant.
		if ( memberKeyList != null ) {
			memberKeyList.trimToSize();
			memberAttrsList.trimToSize();
			memberClassList.trimToSize();
			for ( SanClassImpl sanClassImpl : memberClassList ) {
				sanClassImpl.optimizeMemoryUsage();
			}
		}
	}
	
	/**
	 * コピーを生成.
	 * @param parentClass	親
	 * @param index	インデックス
	 * @return コピー
	 */
	protected SanClassImpl clone(SanClass parentClass, int index) {
		// Builds a new subtree in which each child is cloned with the copy as its parent and the
		// same index, so key() and type() on the copies read the copied lists, while the SanAttrs
		// objects are shared with the source.
		SanClassImpl sanClassImpl = new SanClassImpl(parentClass, index);
		if ( memberKeyList != null ) {
			int numberOfMembers = numberOfMembers();
			sanClassImpl.memberKeyList = new ArrayList<String>(numberOfMembers);
			sanClassImpl.memberAttrsList = new ArrayList<SanAttrs>(numberOfMembers);
			sanClassImpl.memberClassList = new ArrayList<SanClassImpl>(numberOfMembers);
			for ( int i = 0 ; i < numberOfMembers ; ++i ) {
				sanClassImpl.memberKeyList.add(this.memberKeyList.get(i));
				sanClassImpl.memberAttrsList.add(this.memberAttrsList.get(i));
				sanClassImpl.memberClassList.add(memberClassList.get(i).clone(sanClassImpl, i));
			}
		}
		return sanClassImpl;
	}
}
