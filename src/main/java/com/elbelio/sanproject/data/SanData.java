package com.elbelio.sanproject.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * SanData。全てのSanのdataはこのクラスのオブジェクト。<br>
 * <br>
 * アプリケーションから直接利用しないでください。<br>
 * <br>
 * SanObjectを継承。<br>
 */
public class SanData extends SanObject implements SanClass, SanDataNode, Serializable, Cloneable {

	/** バージョン番号 */
	private static final long serialVersionUID = 8570392375585038643L;
	

	/****************
	 * protected変数
	 ****************/

	/** data/@id */
	protected String id;

	/** 属性 */
	protected SanAttrs attrs;
	
	/**
	 * GeneralParameterか判定結果を保持
	 */
	protected boolean isGeneralParameter;
	
	/** GeneralParameterの隠しメンバ */
	protected String[] hiddenMembers;
	
	/**
	 * SN2モードでログインしたか保持。
	 */
	protected boolean isLoginBySN2;


	/****************
	 * コンストラクタ
	 ****************/

	/**
	 * 空のSanDataオブジェクトを生成.
	 */
	protected SanData() {
		// 処理なし
	}

	/**
	 * SanDataオブジェクトを生成.
	 * @param id data/@id
	 */
	protected SanData(String id) throws SanDataException {
		// The class root is a SanClassImpl whose parent is this SanData, so its key(), type() and
		// attrs() pass through to this object's id and attrs.
		super();
			
		// クラスの初期化
		clazz = new SanClassImpl(this, 0);
		
		// 親を設定(nullにする)
		parentDataNode = null;

		// マップデータを初期化(null)
		valueList = null;

		// データ定義の設定
		this.id = id;
		
		// 属性セットを生成
		attrs = new SanAttrs(TYPE_DATA);
		
		// GeneralParameterか判定
		if ( id.equals("GeneralParameter") ) {
			// Throws NullPointerException if id is null.
			isGeneralParameter = true;
		} else {
			// Any id other than "GeneralParameter" leaves newObj's ClientInfo handling switched
			// off.
			isGeneralParameter = false;
		}
		// hiddenMembers stays null until newObj creates the first ClientInfo object in
		// GeneralParameter data.
		hiddenMembers = null;
	}
	
	/**
	 * データのクローンを作成.
	 * @param newSanData クローンの作成先
	 */
	protected void copyTo(SanData newSanData) {
		// Copies this class's fields first. SanObject's own fields are copied by super.copyTo at
		// the end.
		newSanData.id = this.id;
		// attrs and hiddenMembers are shared with the copy, not duplicated.
		newSanData.attrs = this.attrs;
		newSanData.isGeneralParameter = this.isGeneralParameter;
		newSanData.hiddenMembers = this.hiddenMembers;
		newSanData.isLoginBySN2 = this.isLoginBySN2;
		super.copyTo(newSanData);
	}
	
	/**
	 * データのクローンを作成.
	 * @return	クローン
	 */
	@Override
	public SanData clone() {
		// The no-argument constructor does none of the setup in SanData(String). The clone gets
		// its id, attrs and flags only through copyTo.
		SanData newSanData = new SanData();
		// A clone starts detached from any parent node.
		newSanData.parentDataNode = null;
		copyTo(newSanData);
		return newSanData;
	}


	/********************************
	 * ゲッター・セッターメソッド
	 ********************************/

	/**
	 * インデックスの取得(0を返す).
	 * @return インデックス(0)
	 */
	public int index() {
		// A data node is always the root, so its index is always 0.
		return 0;
	}
	
	/**
	 * キーの取得(IDと同一).
	 * @return キー=ID
	 */
	public String key() {
		return id;
	}

	/**
	 * 型の取得.
	 * @return 型
	 */
	public String type() {
		// attrs is created with TYPE_DATA by SanData(String). On an object from the no-argument
		// constructor it stays null until copyTo fills it.
		return attrs.type();
	}

	/**
	 * 属性そのものの取得.
	 * @return 属性そのもの
	 */
	public SanAttrs attrs() {
		return attrs;
	}

	/**
	 * 属性の値取得.
	 * @param attrKey 属性のキー
	 * @return 属性の値
	 * @throws SanDataException
	 */
	public Object attr(String attrKey) throws SanDataException {
		Object result;
		// Only "type" is a valid key here. Any other key throws INVALID_ATTR_KEY, and a null key
		// throws NullPointerException.
		if ( attrKey.equals("type") ) {
			result = type();
		} else {
			throw SanDataErrorCode.newException(
					SanDataErrorCode.INVALID_ATTR_KEY,
					String.format("attrKey=%s",
							attrKey ));
		}
		return result;
	}

	/**
	 * 親のクラス情報を取得.
	 * @return null
	 */
	public SanClass parentClass() {
		// The root has no parent class, so callers walking upward must stop at null.
		return null;
	}
	
	/**
	 * 階層型キーを取得.
	 * @return 階層型キー
	 */
	public String path() {
		// The path comes from the class root built in the constructor.
		return clazz.path();
	}

	
	/****************
	 * メンバメソッド
	 ****************/

	/**
	 * メンバのインデックスを取得.
	 * @param key メンバのキー
	 * @return メンバのインデックス
	 * @throws SanDataException
	 */
	public int memberIndex(String key) throws SanDataException {
		// All member lookups go to the class root, so members must be defined there before
		// initialize sizes valueList.
		return clazz.memberIndex(key);
	}

	/**
	 * メンバのクラス情報を取得.
	 * @param index メンバのインデックス
	 * @return メンバのSanClassImplクラス
	 */
	public SanClass memberClass(int index) {
		return clazz.memberClass(index);
	}

	/**
	 * メンバのクラス情報を取得.
	 * @param key メンバのキー
	 * @return メンバのSanClassImplクラス
	 * @throws SanDataException
	 */
	public SanClass memberClass(String key) throws SanDataException {
		return clazz.memberClass(key);
	}

	/**
	 * メンバ数を取得.
	 * @return メンバ数
	 */
	public int numberOfMembers() {
		return clazz.numberOfMembers();
	}
	
	/**
	 * メンバのキーリスト取得
	 * @return リスト
	 */
	public List<String> memberKeyList() {
		return clazz.memberKeyList();
	}
	
	/**
	 * メンバのクラス情報のリスト取得
	 * @return リスト
	 */
	public List<SanClass> memberClassList() {
		return clazz.memberClassList();
	}
	
	/**
	 * SanObjectを作ってGeneralParameter用に隠しメンバ設定
	 * @param className クラス名
	 * @return 作成したSanObject
	 * @throws SanDataException
	 */
	@Override
	public SanObject newObj(String className) throws SanDataException {
		// The hidden members are filled only when all three hold: GeneralParameter data,
		// hiddenMembers still null, and a ClientInfo class name. Creating other classes first does
		// not use up that chance.
		if ( isGeneralParameter ) {
			if ( hiddenMembers == null ) {
				if ( className.equals("ClientInfo")) {
					hiddenMembers = new String[2];
					// Filled in only once, on the first ClientInfo object created in
					// GeneralParameter data. Package.getPackage returns null if the package has
					// not been loaded yet.
					hiddenMembers[0] = Package.getPackage("com.elbelio.sanproject.data").getImplementationVersion();
					StackTraceElement ste[] = Thread.currentThread().getStackTrace();
					// Frame 0 is getStackTrace and frame 1 is this method, so frame 2 is the class
					// that called newObj. An override or wrapper around this method would shift
					// that frame.
					hiddenMembers[1] = ste[2].getClassName();
				}
			}
		}
		// The object is always created here, whatever happened above.
		return super.newObj(className);
	}
	
	/**
	 * SanDataをnewした後の終了処理.
	 */
	protected void initialize() {
		// 無駄なメモリ使用を省く
		clazz.optimizeMemoryUsage();

		// マップの作成
		this.valueList = new ArrayList<Object>(clazz.numberOfMembers());

		// メンバ数分nullを挿入
		for ( int i = 0 ; i < clazz.numberOfMembers() ; ++i ) {
			// valueList needs one null slot per member so values can later be set by member index;
			// call this after all members are defined.
			this.valueList.add( null );
		}
	}

	/**
	 * メンバの値のメモリ使用量を最適化.
	 */
	public void optimizeMemoryUsage() {
		// Only SanObject and SanList values are nested; plain values need no trimming. valueList
		// is null until initialize has run.
		for ( Object value : valueList ) {
			if ( value instanceof SanObject ) {
				SanObject sanObject = (SanObject)value;
				sanObject.optimizeMemoryUsage();
			} else if ( value instanceof SanList ) {
				SanList sanList = (SanList)value;
				sanList.optimizeMemoryUsage();				
			}
		}
	}


	/****************
	 * hashCode, equals
	 ****************/

	/**
	 * hashCode.
	 */
	@Override
	public int hashCode() {
		// Equal objects must have equal hash codes. equals also compares key and attrs, which this
		// hash does not use.
		return super.hashCode();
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
		
		// SanData型か判定
		if ( !(obj instanceof SanData) ) {
			return false;
		}
		
		// 判定
		SanData otherSanData = (SanData)obj;

		// The cheap checks come before the full comparison of member values. key() is null on a
		// SanData made by the no-argument constructor that copyTo never filled.
		if ( !key().equals(otherSanData.key()) ) {
			return false;
		}
		if ( !attrs.equals(otherSanData.attrs) ) {
			return false;
		}
		if ( !clazz.equals(otherSanData.clazz) ) {
			return false;
		}
		if ( !equalsValuesOf(otherSanData) ) {
			return false;
		}

		return true;
	}

	
	/********************************
	 * ゲッター・セッターメソッド
	 ********************************/
	
	/**
	 * ID取得.
	 * 
	 * @return ID
	 */
	public String id() {
		return id;
	}

	/**
	 * SN2モード保持.
	 * 
	 * @param isLoginBySN2 SN2モード
	 */
	public void setLoginBySN2(boolean isLoginBySN2) {
		// copyTo carries this flag into clones.
		this.isLoginBySN2 = isLoginBySN2;
	}

	/**
	 * SN2モード取得.
	 * 
	 * @return isLoginBySN2 SN2モード
	 */
	public boolean getLoginBySN2() {
		return isLoginBySN2;
	}
}
