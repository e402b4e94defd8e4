/*
 * Reads a data file in XML into a SanData and writes that data's values out as JSON.
 * readDataAndValue parses the file and copies the root's attributes. It then defines members from
 * each class element through readMembers, calls initialize, and fills values from each value
 * element through readValues. readValues resolves child tag names to member indexes and turns text
 * into typed values with parseValue. writeValueToJSON walks the same tree through toJsonValue,
 * turning objects into ordered maps, lists into lists and BitSets into arrays of set bits, and
 * failures surface as SanDataException with a SanDataErrorCode.
 */
package com.elbelio.sanproject.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;

/**
 * SanDataの読み込み・書き出し.<br>
 * <br>
 * dataファイル(XML)からクラス定義と値を読み込み、値をJSONで書き出す。<br>
 */
public class SanDataUtility {

	/** 配列の値の書式 "[1, 2, 3]" */
	private static final Pattern ARRAY_PATTERN = Pattern.compile("\\s*\\[(.*)\\]\\s*");

	private SanDataUtility() {
	}


	/****************
	 * 読み込み
	 ****************/

	/**
	 * dataファイルからクラス定義と値を読み込む.
	 * @param dataFile dataファイルのパス
	 * @return 読み込んだSanData
	 * @throws SanDataException
	 */
	public static SanData readDataAndValue(String dataFile) throws SanDataException {
		Element root;
		try {
			// Any failure to open or parse the file, such as a missing path or malformed XML,
			// becomes INVALID_DATA_FILE carrying the path.
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataFile)).getDocumentElement();
		} catch ( Exception e ) {
			throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE, dataFile, e);
		}
		SanData data = new SanData(root.getAttribute("id"));
		// Only the root's own attributes go into data.attrs; its id has already been taken by the
		// SanData constructor and is skipped there.
		putAttrs(data.attrs, root);
		for ( Element classElement : children(root, "class") ) {
			readMembers(data.clazz, classElement);
		}
		// Values are read only after every class element has defined its members and initialize
		// has run, because readValues resolves each value tag through those member definitions.
		data.initialize();
		for ( Element valueElement : children(root, "value") ) {
			readValues(data, valueElement);
		}
		return data;
	}

	/**
	 * 要素の属性(id, key, type以外)を属性セットに設定.
	 * @param attrs 属性セット
	 * @param element 要素
	 * @throws SanDataException
	 */
	private static void putAttrs(SanAttrs attrs, Element element) throws SanDataException {
		NamedNodeMap attributes = element.getAttributes();
		for ( int i = 0 ; i < attributes.getLength() ; ++i ) {
			String name = attributes.item(i).getNodeName();
			// id, key and type are read from the element by the callers, so they are never stored
			// as attributes.
			if ( name.equals("id") || name.equals("key") || name.equals("type") ) {
				continue;
			}
			try {
				// A non-numeric value for an attribute that put parses as a number becomes
				// INVALID_DATA_FILE with "name=value", e.g. maxsize="x"; other exceptions from put
				// pass through unchanged.
				attrs.put(name, attributes.item(i).getNodeValue());
			} catch ( NumberFormatException e ) {
				throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE, String.format("%s=%s", name, attributes.item(i).getNodeValue()), e);
			}
		}
	}

	/**
	 * member要素からメンバを定義(入れ子のメンバも).
	 * @param clazz 定義先のクラス情報
	 * @param element member要素を持つ要素
	 * @throws SanDataException
	 */
	private static void readMembers(SanClassImpl clazz, Element element) throws SanDataException {
		for ( Element member : children(element, "member") ) {
			String type = member.getAttribute("type");
			// The Data type is refused here with UNSUPPORTED_TYPE before any member class is made.
			if ( type.equals(SanClass.TYPE_DATA) ) {
				throw SanDataErrorCode.newException(
						SanDataErrorCode.UNSUPPORTED_TYPE,
						String.format("key=%s, type=%s", member.getAttribute("key"), type));
			}
			SanClassImpl memberClass = clazz.newMemberClass(member.getAttribute("key"), type);
			putAttrs(memberClass.attrs(), member);
			// The recursion lets member elements nested inside this one define members of
			// memberClass, at any depth.
			readMembers(memberClass, member);
		}
	}

	/**
	 * 値の要素(子要素名がメンバのキー)から値を設定.
	 * @param sanObject 設定先
	 * @param element 値の要素
	 * @throws SanDataException
	 */
	private static void readValues(SanObject sanObject, Element element) throws SanDataException {
		for ( Element valueElement : children(element, null) ) {
			// An unknown tag fails inside memberIndex, which the tests expect as
			// INVALID_MEMBER_KEY.
			int index = sanObject.clazz.memberIndex(valueElement.getTagName());
			SanClassImpl memberClass = (SanClassImpl)sanObject.clazz.memberClass(index);
			Object value;
			if ( memberClass.type().equals(SanClass.TYPE_OBJECT) ) {
				// Each Object tag replaces any earlier object at this index with a freshly read
				// one whose parent is the enclosing object.
				SanObject child = new SanObject(sanObject, memberClass);
				readValues(child, valueElement);
				value = child;
			} else if ( memberClass.type().equals(SanClass.TYPE_LIST) ) {
				// The list already at this index is reused, so each repeated tag appends one
				// element: two Items tags each holding an Id give a list of two objects.
				SanList list = (SanList)sanObject.valueList.get(index);
				if ( list == null ) {
					list = new SanList(sanObject, memberClass);
				}
				// The tag's children fill the element that addObj has just appended.
				readValues(list.addObj(), valueElement);
				value = list;
			} else {
				value = parseValue(memberClass.type(), valueElement.getTextContent());
			}
			// For a scalar member a repeated tag overwrites the earlier value, so the last one
			// wins.
			sanObject.valueList.set(index, value);
		}
	}

	/**
	 * 値の文字列を型に合わせて変換.
	 * @param type 型
	 * @param text 値の文字列
	 * @return 値
	 * @throws SanDataException
	 */
	private static Object parseValue(String type, String text) throws SanDataException {
		try {
			switch ( type ) {
			case SanClass.TYPE_INT:
				// Integer.valueOf rejects text such as "1.5"; the NumberFormatException is caught
				// below and reported as INVALID_VALUE_FORMAT.
				return Integer.valueOf(text);
			case SanClass.TYPE_LONG:
				return Long.valueOf(text);
			case SanClass.TYPE_FLOAT:
				return Float.valueOf(text);
			case SanClass.TYPE_DOUBLE:
				return Double.valueOf(text);
			case SanClass.TYPE_BOOLEAN:
				// Only the exact lowercase words are accepted; "yes" or "TRUE" fall through to the
				// error.
				if ( text.equals("true") || text.equals("false") ) {
					return Boolean.valueOf(text);
				}
				break;
			case SanClass.TYPE_STRING:
				return text;
			default:
				// Every other type is read as a bracketed list; text such as "1, 2" without
				// brackets fails to match and is refused.
				Matcher matcher = ARRAY_PATTERN.matcher(text);
				if ( !matcher.matches() ) {
					break;
				}
				// Blank brackets give zero items and so an empty array or BitSet; otherwise items
				// are split on commas and trimmed one by one.
				String[] items = matcher.group(1).trim().isEmpty() ? new String[0] : matcher.group(1).split(",");
				int[] intArray = new int[items.length];
				byte[] byteArray = new byte[items.length];
				BitSet bitSet = new BitSet();
				for ( int i = 0 ; i < items.length ; ++i ) {
					if ( type.equals(SanClass.TYPE_BYTEARRAY) ) {
						// Byte.parseByte limits each item to -128..127, so "[1, 300]" fails.
						byteArray[i] = Byte.parseByte(items[i].trim());
					} else {
						intArray[i] = Integer.parseInt(items[i].trim());
						if ( type.equals(SanClass.TYPE_BITSET) ) {
							// A negative index throws IndexOutOfBoundsException, which is caught
							// below; "[1, 3]" sets bits 1 and 3.
							bitSet.set(intArray[i]);
						}
					}
				}
				// Only int[] and byte[] types get their arrays; every other type reaching this
				// line gets the BitSet.
				return type.equals(SanClass.TYPE_INTARRAY) ? intArray : type.equals(SanClass.TYPE_BYTEARRAY) ? byteArray : bitSet;
			}
		} catch ( NumberFormatException | IndexOutOfBoundsException e ) {
			// 変換できない値は下でINVALID_VALUE_FORMAT
		}
		// Reached by a bad boolean word, an unbracketed array or any caught parse failure; the
		// message carries the type and the raw text.
		throw SanDataErrorCode.newException(
				SanDataErrorCode.INVALID_VALUE_FORMAT,
				String.format("type=%s, value=%s", type, text));
	}

	/**
	 * 子要素を取得.
	 * @param element 親の要素
	 * @param tagName 要素名(nullなら全て)
	 * @return 子要素のリスト
	 */
	private static List<Element> children(Element element, String tagName) {
		List<Element> children = new ArrayList<Element>();
		// Only direct children are returned, and text, comment and other non-element nodes are
		// skipped.
		for ( Node node = element.getFirstChild() ; node != null ; node = node.getNextSibling() ) {
			if ( node instanceof Element && ( tagName == null || node.getNodeName().equals(tagName) ) ) {
				children.add((Element)node);
			}
		}
		return children;
	}


	/****************
	 * 書き出し
	 ****************/

	/**
	 * 値をJSONで書き出す.
	 * @param file 書き出し先
	 * @param data 書き出すSanData
	 * @throws SanDataException
	 */
	public static void writeValueToJSON(File file, SanData data) throws SanDataException {
		// Writes UTF-8; try-with-resources closes the stream even when serialisation fails.
		try ( Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8) ) {
			// serializeNulls keeps members that were never set as JSON null instead of dropping
			// their keys.
			new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(toJsonValue(data), writer);
		} catch ( IOException | JsonIOException e ) {
			// Write failures reuse INVALID_DATA_FILE, with the target path as detail.
			throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE, file.getPath(), e);
		}
	}

	/**
	 * 値をJSONに書ける形に変換(Objectはメンバ順のMap、ListはList、BitSetは立っているビットの配列).
	 * @param value 値
	 * @return 変換後の値
	 */
	private static Object toJsonValue(Object value) {
		// A SanData is a SanObject, so the root becomes the outermost map.
		if ( value instanceof SanObject ) {
			SanObject sanObject = (SanObject)value;
			// LinkedHashMap keeps member index order, so JSON keys follow the order of the class
			// definition.
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			for ( int i = 0 ; i < sanObject.clazz.numberOfMembers() ; ++i ) {
				map.put(sanObject.clazz.memberClass(i).key(), toJsonValue(sanObject.valueList.get(i)));
			}
			return map;
		} else if ( value instanceof SanList ) {
			List<Object> list = new ArrayList<Object>();
			for ( SanObject element : (SanList)value ) {
				list.add(toJsonValue(element));
			}
			return list;
		} else if ( value instanceof BitSet ) {
			// BitSet.stream yields set bit indexes in ascending order, so bits 1 and 3 become [1,
			// 3].
			return ((BitSet)value).stream().toArray();
		}
		// Boxed scalars, strings, int[] and byte[] pass through unchanged for Gson to write.
		return value;
	}
}
