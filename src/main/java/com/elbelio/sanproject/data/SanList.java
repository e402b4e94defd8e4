/*
 * An ordered list of SanObject elements that all share one class description, clazz, and sit under
 * a parent node in the data tree. Every SanClass query is forwarded to clazz, so the list answers
 * for the element type it holds. New elements are created by the list itself with this list as
 * parent, and additions are capped by an optional maximum read from attribute 0 of the class.
 * objPath walks parent links up to the root to build a dotted path used in error messages.
 */
package com.elbelio.sanproject.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SanList implements SanClass, SanDataNode, Iterable<SanObject>, Serializable{


	private static final long serialVersionUID = 7163350371239564417L;

	/**
	 * Shared by the list and every element it creates, so all elements describe the same type.
	 */
	protected SanClassImpl clazz;

	/**
	 * Upward link only; the list does not own or validate its parent.
	 */
	protected SanDataNode parentDataNode;

	protected ArrayList<SanObject> list;


	/**
	 * Leaves every field null; clone fills them in directly before the instance is used.
	 */
	protected SanList(){

	}

	protected SanList( SanDataNode parentDataNode, SanClassImpl clazz ){

		this.clazz = clazz;

		this.parentDataNode = parentDataNode;

		list = new ArrayList<SanObject>();

	}

	protected SanList( SanDataNode parentDataNode, SanClassImpl clazz, int initialCapacity ){

		this.clazz = clazz;

		this.parentDataNode = parentDataNode;

		list = new ArrayList<SanObject>( initialCapacity );

	}

	/**
	 * Deep copy: each element is cloned with the new list as its parent, null slots stay null, and
	 * clazz is shared rather than copied.
	 */
	protected SanList clone( SanDataNode parentDataNode ){

		SanList cln = new SanList();

		cln.clazz = clazz;

		cln.parentDataNode = parentDataNode;

		cln.list = new ArrayList<SanObject>( list.size() );

		for( SanObject value : list ){

			if ( value == null ) {

				cln.list.add( null );

			} else {

				cln.list.add( value.clone( cln ) );

			}

		}

		return cln;

	}

	/**
	 * The SanClass methods below all delegate to clazz, so they report the element type's
	 * metadata, not anything about the list contents.
	 */
	@Override
	public int index(){ return clazz.index(); }
	@Override
	public String key() { return clazz.key(); }
	@Override
	public String type() { return clazz.type(); }

	@Override
	public SanAttrs attrs() { return clazz.attrs(); }

	@Override
	public Object attr( String attrKey ) throws SanDataException{ return clazz.attr( attrKey ); }

	@Override
	public SanClass parentClass() { return clazz.parentClass(); }

	@Override
	public String path(){ return clazz.path(); }

	@Override
	public int memberIndex( String memberKey ) throws SanDataException { return clazz.memberIndex( memberKey ); }

	@Override
	public SanClass memberClass( int memberIndexOrSubscript ){ return clazz.memberClass( memberIndexOrSubscript ); }

	@Override
	public SanClass memberClass( String memberKey  ) throws SanDataException { return clazz.memberClass( memberKey ); }

	@Override
	public int numberOfMembers(){ return clazz.numberOfMembers(); }

	@Override
	public List<String> memberKeyList() { return clazz.memberKeyList(); }

	@Override
	public List<SanClass> memberClassList() { return clazz.memberClassList(); }

	/**
	 * Trims the backing array, then recurses into each element.
	 */
	protected void optimizeMemoryUsage(){

		list.trimToSize();

		for( SanObject objc : list ){

			objc.optimizeMemoryUsage();

		}

	}

	/**
	 * Hash and equality look only at the elements; two lists with different clazz or parent
	 * compare equal if their contents match.
	 */
	@Override
	public int hashCode(){
		return list.hashCode();
	}

	@Override
	public boolean equals( Object obj ){

		if ( obj == this ) {
			return true;
		}

		if ( !( obj instanceof SanList ) ) {
			return false;
		}

		SanList other = (SanList)obj;

		if ( !list.equals( other.list ) ) {
			return false;
		}

		return true;
	}

	@Override
	public SanDataNode parentDataNode() {
		return parentDataNode;
	}

	/**
	 * Appends ancestor keys to nodeList; the walk continues only through SanObject or SanList
	 * parents, so a parent of any other type, or null, ends the path.
	 */
	protected void connectParentObjNode( ArrayList<String> nodeList ){

		SanDataNode data = parentDataNode();

		if ( data instanceof SanObject ) {

			((SanObject)data).connectParentObjNode( nodeList );

		} else if ( data instanceof SanList ) {

			((SanList)data).connectParentObjNode( nodeList );

		}

	}

	@Override
	public String objPath() {

		// keys are collected from this node up to the root, then joined root first
		ArrayList<String> nodeList = new ArrayList<String>();

		nodeList.add( key() );

		connectParentObjNode( nodeList );

		StringBuilder sb = null;

		// Iterating from the end puts the root key first; the builder is never null here because
		// nodeList always holds at least this list's own key.
		ListIterator<String> it = nodeList.listIterator( nodeList.size() );

		while( it.hasPrevious() ){

			if ( sb == null ) {

				sb = new StringBuilder( 256 );

			} else {

				sb.append( "." );

			}

			sb.append( it.previous() );

		}


		return sb.toString();

	}

	public SanObject getObj( int index ){ return list.get( index ); }
	public SanObject addObj() throws SanDataException{

		// The size is checked before the element is created, so a full list is left unchanged and
		// the exception message carries this list's path.
		if ( list.size() >= getMaxSize() ) {
			throw SanDataErrorCode.newException( SanDataErrorCode.LIST_SIZE_OUT_OF_BOUNDS, String.format( "addObj(){key=%s}", objPath() ) );
		}

		SanObject objc = new SanObject( this, clazz );
		list.add( objc );
		return objc;

	}

	/**
	 * Same cap as addObj(); an index outside 0..size makes ArrayList throw
	 * IndexOutOfBoundsException after the cap check passes.
	 */
	public SanObject addObj( int index ) throws SanDataException{

		if ( list.size() >= getMaxSize() ) {
			throw SanDataErrorCode.newException( SanDataErrorCode.LIST_SIZE_OUT_OF_BOUNDS, String.format( "addObj(int index){key=%s}", objPath() ) );
		}

		SanObject objc = new SanObject( this, clazz );
		list.add( index, objc );
		return objc;

	}

	/**
	 * With no attribute 0 the cap is Integer.MAX_VALUE, in effect unlimited; e.g. attribute 0 = 3
	 * lets the list reach 3 elements, and the fourth addObj call throws LIST_SIZE_OUT_OF_BOUNDS.
	 */
	protected int getMaxSize() throws SanDataException{

		int maxSize = Integer.MAX_VALUE;
		{
			// attribute 0 holds the optional maximum list size
			Integer size = (Integer)attrs().get( 0 );
			if ( size != null ) maxSize = size;
		}

		return maxSize;

	}

	public SanObject remove( int index ){ return list.remove( index ); }
	public boolean remove( SanObject objc ){ return list.remove( objc ); }
	public void clear(){ list.clear(); }
	public int indexOf( SanObject objc ){ return list.indexOf( objc ); }
	public int lastIndexOf( SanObject objc ){ return list.lastIndexOf( objc ); }
	public boolean contains( SanObject objc ){ return list.contains( objc ); }
	public boolean isEmpty(){ return list.isEmpty(); }
	public void ensureCapacity( int minCapacity ){ list.ensureCapacity( minCapacity ); }
	/**
	 * Replaces the element at index with a fresh one; the size does not change, so no cap check is
	 * made, and an index outside the list throws IndexOutOfBoundsException.
	 */
	public SanObject removeAndAddObj( int index ){

		SanObject objc = new SanObject( this, clazz );
		list.set( index, objc );
		return objc;

	}

	public int size(){ return list.size(); }
	public void trimToSize(){ list.trimToSize(); }
	@Override
	public Iterator<SanObject> iterator(){ return list.iterator(); }
	/**
	 * Returns a ListIterator typed as a plain Iterator, so callers must cast to move backwards.
	 */
	public Iterator<SanObject> listiterator(){ return list.listIterator(); }
	public Iterator<SanObject> listiterator( int index ){ return list.listIterator( index ); }


}
