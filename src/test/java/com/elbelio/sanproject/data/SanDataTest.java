/*
 * Checks SanDataUtility and SanData end to end: reading data files, the error code each bad input
 * produces, typed getters, deep cloning, value-based equality, dotted paths and the JSON file
 * written by TestDriver. Most cases build a small XML file in a temporary folder through read; the
 * others read the fixture test/TestData.
 */
package com.elbelio.sanproject.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SanDataTest {

	/**
	 * TemporaryFolder gives each test fresh files and deletes them afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Writes a data file with the given class and value elements and reads it. */
	private SanData read( String id, String members, String values ) throws Exception {
		// members and values are inserted as raw XML, so a fragment such as "<member" yields a
		// file the parser rejects.
		File file = folder.newFile();
		Files.write( file.toPath(), String.format( "<data id=\"%s\"><class>%s</class><value>%s</value></data>", id, members, values ).getBytes( StandardCharsets.UTF_8 ) );
		return SanDataUtility.readDataAndValue( file.getPath() );
	}

	private static void assertError( SanDataErrorCode code, ThrowingRunnable runnable ) {
		SanDataException e = assertThrows( SanDataException.class, runnable );
		// Only the start of the message is compared, against that of an exception built from the
		// code alone, so details appended after it do not matter.
		assertTrue( e.getMessage(), e.getMessage().startsWith( SanDataErrorCode.newException( code ).getMessage() ) );
	}

	@Test
	public void testDriverWritesTheCloneAsJson() throws Exception {
		TestDriver.main( new String[0] );
		// The assertions below read the JSON file left by TestDriver.main under test/.
		try ( Reader reader = new FileReader( "test/TestData_result.json", StandardCharsets.UTF_8 ) ) {
			JsonObject json = JsonParser.parseReader( reader ).getAsJsonObject();
			assertEquals( 5, json.get( "Count" ).getAsInt() );
			assertEquals( 1234567890123L, json.get( "Serial" ).getAsLong() );
			assertEquals( 0.5f, json.get( "Ratio" ).getAsFloat(), 0f );
			assertEquals( true, json.get( "Enabled" ).getAsBoolean() );
			// Flags holds a BitSet, written as its set bits; Raw reaches both ends of the byte
			// range.
			assertEquals( "[1,3]", json.get( "Flags" ).toString() );
			assertEquals( "[1,2,3]", json.get( "Levels" ).toString() );
			assertEquals( "[-1,0,127]", json.get( "Raw" ).toString() );
			// Note was never set and appears as JSON null, not as a missing key.
			assertTrue( json.get( "Note" ).isJsonNull() );
			assertEquals( 42, json.getAsJsonObject( "Info" ).getAsJsonObject( "Place" ).get( "Code" ).getAsInt() );
			// Items keeps one object per repeated tag, in file order.
			assertEquals( "[{\"Id\":1},{\"Id\":2}]", json.get( "Items" ).toString() );
		}
	}

	@Test
	public void readErrorsCarryTheirCodes() {
		// In order: a missing file, malformed XML, a non-numeric maxsize, an unknown type, an
		// attribute not allowed for its type, the refused Data type, an unknown value tag, 1.5 for
		// an int, yes for a boolean, 300 for a byte, a BitSet without brackets, and two list
		// entries over maxsize 1.
		assertError( SanDataErrorCode.INVALID_DATA_FILE, () -> SanDataUtility.readDataAndValue( "test/NoSuchFile" ) );
		assertError( SanDataErrorCode.INVALID_DATA_FILE, () -> read( "T", "<member", "" ) );
		assertError( SanDataErrorCode.INVALID_DATA_FILE, () -> read( "T", "<member key=\"L\" type=\"List\" maxsize=\"x\"/>", "" ) );
		assertError( SanDataErrorCode.INVALID_TYPE, () -> read( "T", "<member key=\"A\" type=\"short\"/>", "" ) );
		assertError( SanDataErrorCode.INVALID_ATTR_KEY, () -> read( "T", "<member key=\"A\" type=\"boolean\" unit=\"m\"/>", "" ) );
		assertError( SanDataErrorCode.UNSUPPORTED_TYPE, () -> read( "T", "<member key=\"A\" type=\"Data\"/>", "" ) );
		assertError( SanDataErrorCode.INVALID_MEMBER_KEY, () -> read( "T", "<member key=\"A\" type=\"int\"/>", "<B>1</B>" ) );
		assertError( SanDataErrorCode.INVALID_VALUE_FORMAT, () -> read( "T", "<member key=\"A\" type=\"int\"/>", "<A>1.5</A>" ) );
		assertError( SanDataErrorCode.INVALID_VALUE_FORMAT, () -> read( "T", "<member key=\"A\" type=\"boolean\"/>", "<A>yes</A>" ) );
		assertError( SanDataErrorCode.INVALID_VALUE_FORMAT, () -> read( "T", "<member key=\"A\" type=\"byte[]\"/>", "<A>[1, 300]</A>" ) );
		assertError( SanDataErrorCode.INVALID_VALUE_FORMAT, () -> read( "T", "<member key=\"A\" type=\"BitSet\"/>", "<A>1, 2</A>" ) );
		assertError( SanDataErrorCode.LIST_SIZE_OUT_OF_BOUNDS, () -> read( "T", "<member key=\"L\" type=\"List\" maxsize=\"1\"/>", "<L/><L/>" ) );
	}

	@Test
	public void gettersCheckTypeValueAndKey() throws Exception {
		SanData data = SanDataUtility.readDataAndValue( "test/TestData" );
		assertEquals( 5, data.getInt( "Count" ) );
		// An Object member without a value returns null rather than failing.
		assertNull( read( "T", "<member key=\"O\" type=\"Object\"/>", "" ).getObj( "O" ) );
		assertError( SanDataErrorCode.UNSUPPORTED_TYPE, () -> data.getObj( "Count" ) );
		// Items is a List, so newObj refuses it even though the key exists.
		assertError( SanDataErrorCode.UNSUPPORTED_TYPE, () -> data.newObj( "Items" ) );
		assertError( SanDataErrorCode.INVALID_VALUE, () -> read( "T", "<member key=\"A\" type=\"int\"/>", "" ).getInt( "A" ) );
		assertError( SanDataErrorCode.INVALID_MEMBER_KEY, () -> data.getInt( "Missing" ) );
		// A file with no members has no ErrorCode member either.
		assertError( SanDataErrorCode.INVALID_MEMBER_KEY, () -> read( "T", "", "" ).getInt( "ErrorCode" ) );
	}

	@Test
	public void cloneIsEqualAndIndependent() throws Exception {
		SanData data = SanDataUtility.readDataAndValue( "test/TestData" );
		// The clone must equal the original and hash alike before any change.
		SanData clone = data.clone();
		assertEquals( data, clone );
		assertEquals( data.hashCode(), clone.hashCode() );

		int levels = data.memberIndex( "Levels" );
		((int[])clone.valueList.get( levels ))[0] = 9;
		assertArrayEquals( new int[] { 1, 2, 3 }, (int[])data.valueList.get( levels ) );
		SanList items = (SanList)clone.valueList.get( data.memberIndex( "Items" ) );
		// Elements of the cloned list must point to the cloned list as their parent.
		assertTrue( items.getObj( 0 ).parentDataNode() == items );
		items.addObj();
		assertEquals( 2, ((SanList)data.valueList.get( data.memberIndex( "Items" ) )).size() );
		clone.getObj( "Info" ).newObj( "Place" );
		// Replacing Info.Place in the clone leaves the original's value 42, and the two then
		// differ.
		assertEquals( 42, data.getObj( "Info" ).getObj( "Place" ).getInt( "Code" ) );
		assertNotEquals( data, clone );

		// The flag set on data must survive clone, and a change to a cloned SanAttrs must not show
		// in the original.
		data.setLoginBySN2( true );
		assertTrue( data.clone().getLoginBySN2() );
		SanAttrs attrs = new SanAttrs( "int" );
		attrs.clone().put( SanAttrs.ATTR_UNIT, "m" );
		assertNull( attrs.get( SanAttrs.ATTR_UNIT ) );
	}

	@Test
	public void readsOfOneFileAreEqualUnlessAnAttributeDiffers() throws Exception {
		SanData data = SanDataUtility.readDataAndValue( "test/TestData" );
		SanData again = SanDataUtility.readDataAndValue( "test/TestData" );
		assertEquals( data, again );
		assertEquals( data.hashCode(), again.hashCode() );

		File other = folder.newFile();
		String text = new String( Files.readAllBytes( Paths.get( "test/TestData" ) ), StandardCharsets.UTF_8 );
		// The edited text lies in what the test name calls an attribute, and the read must then no
		// longer equal the original.
		Files.write( other.toPath(), text.replace( "[low, mid, high]", "[low, mid, top]" ).getBytes( StandardCharsets.UTF_8 ) );
		assertNotEquals( data, SanDataUtility.readDataAndValue( other.getPath() ) );
	}

	@Test
	public void objPathOfNestedObjectAndListElement() throws Exception {
		SanData data = SanDataUtility.readDataAndValue( "test/TestData" );
		assertEquals( "TestData.Info.Place", data.getObj( "Info" ).getObj( "Place" ).objPath() );
		SanList items = (SanList)data.valueList.get( data.memberIndex( "Items" ) );
		// A list element reports the same path as its list, with no extra segment of its own.
		assertEquals( "TestData.Items", items.getObj( 1 ).objPath() );
		assertEquals( items.objPath(), items.getObj( 1 ).objPath() );
	}

	@Test
	public void clientInfoOfGeneralParameterRecordsItsCaller() throws Exception {
		SanData general = read( "GeneralParameter", "<member key=\"ClientInfo\" type=\"Object\"/>", "<ClientInfo/>" );
		// Reading ClientInfo from the file records nothing; only newObj on a GeneralParameter
		// stores the calling class name at index 1 of hiddenMembers.
		assertNull( general.hiddenMembers );
		general.newObj( "ClientInfo" );
		assertEquals( SanDataTest.class.getName(), general.hiddenMembers[1] );

		// Any other id leaves hiddenMembers null after newObj.
		SanData other = read( "Other", "<member key=\"ClientInfo\" type=\"Object\"/>", "" );
		other.newObj( "ClientInfo" );
		assertNull( other.hiddenMembers );
	}
}
