package com.elbelio.sanproject.example;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.List;

import com.elbelio.sanproject.data.SanData;
import com.elbelio.sanproject.rmi.SanRemote;
import com.elbelio.sanproject.rmi.SanRequest;
import com.elbelio.sanproject.rmi.SanResponse;
import com.elbelio.sanproject.rmi.ssl.SanSSLClientSocketFactory;
import com.elbelio.sanproject.rmi.ssl.SanSSLTrustStore;

/**
 * Example caller of the library: trusts the server's certificate, looks up SanRemote over SSL and
 * invokes the first function of a data file.<br>
 * Arguments: host, port, server certificate file, data file key.
 */
public class SanClientExample {

	public static void main( String[] args ) throws Exception {
		// The trust store file must exist before the registry is contacted, because the lookup
		// already runs an SSL handshake that checks the server's certificate.
		SanSSLTrustStore.createTrustStoreFile( args[2] );
		Registry registry = LocateRegistry.getRegistry( args[0], Integer.parseInt( args[1] ), new SanSSLClientSocketFactory() );
		SanRemote remote = (SanRemote)registry.lookup( "SanRemote" );
		SanData dataFile = remote.newData( args[3] );
		List<String> functions = remote.functionList( dataFile );
		System.out.println( "functionList: " + functions );
		// Throws IndexOutOfBoundsException when the data file offers no function.
		SanRequest request = remote.newRequest( dataFile, functions.get( 0 ) );
		System.out.println( "request: " + request.key() );
		SanResponse response = remote.invoke( dataFile, request );
		System.out.println( "response: " + response.key() + ", errorCode: " + response.errorCode() );
	}
}
