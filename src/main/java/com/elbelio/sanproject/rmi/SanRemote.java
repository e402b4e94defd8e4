/*
 * Remote interface that a client uses to create request, response and data objects, list a data
 * file's functions, and invoke one with a request to get a response. Each call can fail with
 * RemoteException or SanRmiException.
 */
package com.elbelio.sanproject.rmi;

import com.elbelio.sanproject.data.SanData;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface SanRemote extends Remote{

	public SanRequest newRequest( SanData dataFile,  String functionName ) throws RemoteException, SanRmiException;
	public SanResponse newResponse( SanData dataFile,  String functionName ) throws RemoteException, SanRmiException;

	public SanData newData( String key ) throws RemoteException, SanRmiException;

	public List<String> functionList( SanData dataFile ) throws RemoteException, SanRmiException;

	public SanResponse invoke( SanData dataFile, SanRequest request )  throws RemoteException, SanRmiException;

}
