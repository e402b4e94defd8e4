package com.elbelio.sanproject.rmi;

import java.io.File;
import java.net.InetAddress;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.elbelio.sanproject.data.SanAttrs;
import com.elbelio.sanproject.data.SanData;
import com.elbelio.sanproject.data.SanDataException;
import com.elbelio.sanproject.data.SanDataStandIn;
import com.elbelio.sanproject.data.SanDataUtility;
import com.elbelio.sanproject.rmi.ssl.SanSSLClientSocketFactory;

/**
 * Stand-in for the San server (stubs/, not part of the library and not the real server, which
 * commands other machines): serves the data files of one folder over RMI with SSL, on localhost only.
 * <br>
 * A data file {@code <id>} has one function F per pair of files {@code <id>.F.RequestData} and
 * {@code <id>.F.ResponseData}; {@code invoke} answers the response file of the request's funcname.
 */
public class SanServerStandIn implements SanRemote {

	/** Name bound in the registry */
	public static final String NAME = "SanRemote";

	/** The running server, held so that it is not collected while bound */
	private static SanServerStandIn running;

	/** Folder of the data files */
	private final File folder;

	private SanServerStandIn( File folder ) {
		this.folder = folder;
	}

	/**
	 * Arguments: folder of data files, port, keystore file, keystore password.
	 */
	public static void main( String[] args ) throws Exception {
		start( new File( args[0] ), Integer.parseInt( args[1] ), new File( args[2] ), args[3].toCharArray() );
		System.out.println( String.format( "%s bound on localhost:%s", NAME, args[1] ) );
	}

	/**
	 * Creates a registry on the port and binds the stand-in in it, both over SSL with the key of the
	 * keystore.
	 */
	public static Registry start( File folder, int port, File keyStore, char[] password ) throws Exception {
		System.setProperty( "java.rmi.server.hostname", "localhost" );
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
		keyManagers.init( KeyStore.getInstance( keyStore, password ), password );
		SSLContext context = SSLContext.getInstance( "TLS" );
		context.init( keyManagers.getKeyManagers(), null, null );
		RMIServerSocketFactory ssf = p -> context.getServerSocketFactory().createServerSocket( p, 0, InetAddress.getLoopbackAddress() );
		RMIClientSocketFactory csf = new SanSSLClientSocketFactory();
		Registry registry = LocateRegistry.createRegistry( port, csf, ssf );
		running = new SanServerStandIn( folder );
		registry.bind( NAME, UnicastRemoteObject.exportObject( running, port, csf, ssf ) );
		return registry;
	}

	@Override
	public SanData newData( String key ) throws SanRmiException {
		try {
			return SanDataUtility.readDataAndValue( new File( folder, key ).getPath() );
		} catch ( SanDataException e ) {
			throw new SanRmiException( e.getMessage(), e, e.getCode() );
		}
	}

	@Override
	public List<String> functionList( SanData dataFile ) {
		ArrayList<String> functions = new ArrayList<String>();
		Pattern pattern = Pattern.compile( Pattern.quote( dataFile.id() ) + "\\.(.+)\\.RequestData" );
		for ( String name : folder.list() ) {
			Matcher matcher = pattern.matcher( name );
			if ( matcher.matches() ) {
				functions.add( matcher.group( 1 ) );
			}
		}
		Collections.sort( functions );
		return functions;
	}

	@Override
	public SanRequest newRequest( SanData dataFile, String functionName ) throws SanRmiException {
		try {
			return SanDataStandIn.copyValues( newData( String.format( "%s.%s.RequestData", dataFile.id(), functionName ) ), new SanRequest( dataFile.id() ) );
		} catch ( SanDataException e ) {
			throw new SanRmiException( e.getMessage(), e, e.getCode() );
		}
	}

	@Override
	public SanResponse newResponse( SanData dataFile, String functionName ) throws SanRmiException {
		try {
			return SanDataStandIn.copyValues( newData( String.format( "%s.%s.ResponseData", dataFile.id(), functionName ) ), new SanResponse( dataFile.id() ) );
		} catch ( SanDataException e ) {
			throw new SanRmiException( e.getMessage(), e, e.getCode() );
		}
	}

	@Override
	public SanResponse invoke( SanData dataFile, SanRequest request ) throws SanRmiException {
		if ( !request.id().equals( dataFile.id() ) ) {
			throw new SanRmiException( String.format( "Request %s is not for %s", request.key(), dataFile.id() ) );
		}
		try {
			return newResponse( dataFile, (String)request.attrs().get( SanAttrs.ATTR_FUNCNAME ) );
		} catch ( SanDataException e ) {
			throw new SanRmiException( e.getMessage(), e, e.getCode() );
		}
	}
}
