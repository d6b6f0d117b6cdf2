/*
 * Sends the NBREQ query as a single UDP datagram to port 137 of one host on its own thread and
 * reads no reply. LANScanModule.discover starts one of these per subnet address, so the kernel
 * resolves each host's MAC before the neighbour table is read.
 */
package com.example.athree_LANScan;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

//新开线程向目标IP发送UDP包
public  class  UDPThread  extends  Thread
{
	public  static  final  short  NBUDPP  =  137 ;
	public  static  final  byte[] NBREQ  =  { // NetBios Name Query Request
		( byte ) 0x82 ,  ( byte ) 0x28 ,  ( byte ) 0x00 ,  ( byte ) 0x00 ,  ( byte ) 0x00 ,  ( byte ) 0x01 ,  ( byte ) 0x00 ,  ( byte ) 0x00 ,  ( byte ) 0x00 ,  ( byte ) 0x00 ,  ( byte ) 0x00 ,  ( byte ) 0x00 ,  ( byte ) 0x20 ,  
		( byte ) 0x43 ,  ( byte ) 0x4b ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,
		( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,
		( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x41 ,  ( byte ) 0x00 ,  ( byte ) 0x00 ,  ( byte ) 0x21 ,  ( byte ) 0x00 ,  ( byte ) 0x01    };
	
	private String target_ip  =  "" ;
	
    public  UDPThread(String ip){
        target_ip  = ip;
       
    }
    @Override
    public  synchronized  void  run()
    {
    	// A null or empty target ends the thread without opening a socket.
    	if ((target_ip  ==  null )  ||  target_ip.equals( "" ))
    		 return ;
    	DatagramSocket send  =  null ;
    	try  {
    		// An IP literal is parsed directly; a host name would be resolved through DNS.
    		InetAddress target_host  =  InetAddress.getByName(target_ip);
    		// Every thread sends the same static array, which nothing here modifies.
    		DatagramPacket send_pack  =  new  DatagramPacket(NBREQ,NBREQ.length,target_host,NBUDPP);
    		send  =   new  DatagramSocket();
    		send.setSoTimeout( 200 );
    		send.send(send_pack);
    		send.close();
    	} catch  (SocketException e) {
    	} catch  (UnknownHostException ee) {
    	} catch  (IOException ex) {
    		
    	} finally  {
    		// Repeating close after the one in try has no effect; this close matters when send
    		// throws.
    		if  (send  !=  null )
    			send.close();
    	}
    		
 
    }
}
