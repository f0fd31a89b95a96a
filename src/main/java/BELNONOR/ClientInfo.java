/*
 * Describes a client as a JCE struct with a string IP at tag 0 and an int service value at tag 1,
 * both required when decoding.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ClientInfo extends JceStruct {

	static int cache_clientService;

	public String clientIP = "";

	public int clientService = 0;

	public ClientInfo() {

	}

	public void readFrom(JceInputStream jceinputstream) {

		clientIP = jceinputstream.readString(0, true);
		clientService = jceinputstream.read(clientService, 1, true);
	}

	public void writeTo(JceOutputStream jceoutputstream) {

		// Both fields are written unconditionally, in the same tag order that readFrom expects.
		jceoutputstream.write(clientIP, 0);
		jceoutputstream.write(clientService, 1);
	}

	public ClientInfo(String ip, int service) {
		clientIP = "";
		clientService = 0;
		clientIP = ip;
		clientService = service;
	}
}
