/*
 * Runs a round trip by hand: it reads data and values from test/TestData, clones the result and
 * writes it as JSON to test/TestData_result.json.
 */
package com.elbelio.sanproject.data;

import java.io.File;

public class TestDriver {

	public static void main( String args[]) {

		System.out.println("Start");

		{

			try {

				SanData data = SanDataUtility.readDataAndValue( "test/TestData" ).clone();

				SanDataUtility.writeValueToJSON( new File( "test/TestData_result.json" ), data );

				System.out.println("Stop");

			} catch (SanDataException e) {

				e.printStackTrace();

			}

		}

		System.out.println("End");

	}

}
