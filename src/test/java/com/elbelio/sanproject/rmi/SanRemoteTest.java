/*
 * Starts an SSL RMI server over the data files in stubs/data on a free local port, with a key pair
 * made by keytool, and checks remote calls, certificate trust and refused requests from the client
 * side. Each test writes a trust store from an exported certificate before connecting, and that
 * file is deleted after every test.
 */
package com.elbelio.sanproject.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.elbelio.sanproject.data.SanData;
import com.elbelio.sanproject.rmi.ssl.SanSSLClientSocketFactory;
import com.elbelio.sanproject.rmi.ssl.SanSSLTrustStore;

public class SanRemoteTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static int port;

	/** Makes a key pair with keytool and exports its certificate; returns the keystore. */
	private static File keyPair( String name ) throws Exception {
		// keytool runs twice on name.p12: genkeypair makes the key pair under one alias, then
		// exportcert writes name.cer beside it; both runs use the same store password and must
		// exit with 0.
		File keyStore = new File( folder.getRoot(), name + ".p12" );
		String keytool = System.getProperty( "java.home" ) + "/bin/keytool";
		for ( String[] args : new String[][] {
				{ "-genkeypair", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2" },
				{ "-exportcert", "-file", new File( folder.getRoot(), name + ".cer" ).getPath() } } ) {
			ProcessBuilder builder = new ProcessBuilder( keytool, "-alias", "mykey", "-keystore", keyStore.getPath(), "-storepass", "changeit" );
			builder.command().addAll( Arrays.asList( args ) );
			assertEquals( 0, builder.inheritIO().start().waitFor() );
		}
		return keyStore;
	}

	private static String certificate( String name ) {
		return new File( folder.getRoot(), name + ".cer" ).getPath();
	}

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Binding port 0 lets the system choose a free port; the socket is closed again so the
		// server can bind it.
		try ( ServerSocket socket = new ServerSocket( 0 ) ) {
			port = socket.getLocalPort();
		}
		SanServerStandIn.start( new File( "stubs/data" ), port, keyPair( "server" ), "changeit".toCharArray() );
		// The other key pair is never served; its certificate only serves as one the server does
		// not match.
		keyPair( "other" );
	}

	@After
	public void deleteTrustStore() {
		// Deletes RsdRmiSSLTrustStore from the working directory so no test starts with another
		// test's trust store.
		new File( "RsdRmiSSLTrustStore" ).delete();
	}

	private static SanRemote lookup() throws Exception {
		return (SanRemote)LocateRegistry.getRegistry( "localhost", port, new SanSSLClientSocketFactory() ).lookup( SanServerStandIn.NAME );
	}

	/** Opens a socket from the client factory and runs the SSL handshake. */
	private static void handshake() throws Exception {
		// startHandshake forces the SSL handshake at once, so a server that is not trusted fails
		// here with SSLHandshakeException.
		try ( SSLSocket socket = (SSLSocket)new SanSSLClientSocketFactory().createSocket( "localhost", port ) ) {
			socket.startHandshake();
		}
	}

	@Test
	public void invokeOverSslWithTrustedServer() throws Exception {
		SanSSLTrustStore.createTrustStoreFile( certificate( "server" ) );
		SanRemote remote = lookup();
		SanData dataFile = remote.newData( "Sample" );
		// Sample in stubs/data offers the single function GetStatus.
		assertEquals( Arrays.asList( "GetStatus" ), remote.functionList( dataFile ) );
		SanRequest request = remote.newRequest( dataFile, "GetStatus" );
		// Request and response keys join the data id with the kind of data, as in
		// "Sample.RequestData".
		assertEquals( "Sample.RequestData", request.key() );
		SanResponse response = remote.invoke( dataFile, request );
		assertEquals( "Sample.ResponseData", response.key() );
		assertEquals( 0, response.errorCode() );
	}

	@Test
	public void trustStoreFileDecidesWhichServerIsTrusted() throws Exception {
		SanSSLTrustStore.createTrustStoreFile( certificate( "other" ) );
		// A trust store holding only the other certificate refuses the server, and so does having
		// no trust store at all.
		assertThrows( SSLHandshakeException.class, SanRemoteTest::handshake );
		deleteTrustStore();
		assertThrows( SSLHandshakeException.class, SanRemoteTest::handshake );
		SanSSLTrustStore.createTrustStoreFile( certificate( "server" ) );
		handshake();
	}

	@Test
	public void unknownFunctionAndForeignRequestAreRefused() throws Exception {
		SanSSLTrustStore.createTrustStoreFile( certificate( "server" ) );
		SanRemote remote = lookup();
		SanData dataFile = remote.newData( "Sample" );
		// An unknown function, an unknown data file and a request whose id differs from the data's
		// id are each refused with SanRmiException.
		assertThrows( SanRmiException.class, () -> remote.newRequest( dataFile, "NoSuchFunction" ) );
		assertThrows( SanRmiException.class, () -> remote.newData( "NoSuchData" ) );
		SanRequest request = remote.newRequest( dataFile, "GetStatus" );
		assertThrows( SanRmiException.class, () -> remote.invoke( new SanRequest( "Other" ), request ) );
	}
}
