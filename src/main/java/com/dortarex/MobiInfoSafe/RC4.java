/*
 * RC4 stream cipher plus file helpers that scramble only the first 256 bytes of a file. RC4Method
 * builds a keystream from the key and XORs it over a buffer, so the same call both encrypts and
 * decrypts. encryptFile writes a 16-byte marker and the encrypted head to a temp file on external
 * storage, copies the rest unchanged, then replaces the original; decryptFile checks the marker
 * and reverses this. encryptDecryptFile flips the first 256 bytes in place with no marker. Both
 * temp-file methods use one fixed temp path, so they must not run at the same time.
 */
package com.dortarex.MobiInfoSafe;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RC4 
{
	/**
	 * Serves both as the RC4 state size and as the number of leading file bytes processed.
	 */
	private static final int len = 256;
    
	//实现RC4加密解密的核心算法
    static byte[] RC4Method(byte[] b_key, byte[]buf)  
    {    
    	byte[] result = null;
    	
        byte[] state = new byte[len];    
        int x = 0;    
        int y = 0;    
        
        // The state starts as the identity permutation 0 to 255.
        for (int i = 0; i < len; i++)    
        {    
            state[i] = (byte) i;    
        }    
        int index1 = 0;    
        int index2 = 0;    
        
        // A null or empty key returns null before any mixing.
        if (b_key == null || b_key.length == 0)    
        {  
        	return result;
        }  
        
        for (int i = 0; i < len; i++)    
        {    
            // Key scheduling: the & 0xff masks undo Java's signed bytes, and index1 wraps the key,
            // so a 16-byte key is cycled 16 times over the 256 steps.
            index2 = (((b_key[index1] & 0xff) + (state[i] & 0xff) + index2) & 0xff);    
            byte tmp = state[i];
            state[i] = state[index2];    
            state[index2] = tmp;    
            index1 = (index1 + 1) % b_key.length;
        }    
        
        // A null buffer leaves the result null.
        if (buf != null)    
        {    
            result = new byte[buf.length];
            for (int i = 0; i < buf.length; i++)
            {    
                // Each output byte advances x by one and y by state[x], swaps the two entries,
                // then picks the keystream byte at their sum mod 256.
                x = (x + 1) & 0xff;    
                y = (((state[x]) & 0xff) + y) & 0xff;
                byte tmp = state[x];
                state[x] = state[y];    
                state[y] = tmp;    
                
                int xorIndex = (((state[x] & 0xff) + (state[y] & 0xff)) & 0xff);
                
                // XOR with the keystream means applying the same key twice restores the input.
                result[i] = (byte) (buf[i] ^ state[xorIndex]);    
            }    
        } 
        
        return result;
    } 

    
    //对文件的前256字节就地进行rc4加解密
    public static void encryptDecryptFile(String filePath, byte[] k_bytes)
    {
    	byte[] buf = new byte[len];
    	File file = new File(filePath);

		try 
		{
			RandomAccessFile raf = new RandomAccessFile(file,"rw");

			// A file shorter than 256 bytes leaves zeros at the end of buf; the cipher still runs
			// over all 256 bytes, but the keystream depends only on position, so the first
			// realReadLen bytes are correct.
			int realReadLen = raf.read(buf);		// 实际读取数据
			
			if(realReadLen != -1)
			{
				byte[] encryptBytes = RC4Method(k_bytes, buf);	//RC4加密解密核心算法
				
				if(encryptBytes.length>0)
				{
					// Rewind because the read moved the file pointer past the data.
					raf.seek(0);
					raf.write(encryptBytes, 0, realReadLen);	//将加密过后的数据写入到文件中相应的位置
				}
			}
			raf.close();
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
    }
    
    //该方法用于对文件进行rc4加密
    public static void encryptFile(String filePath, byte[] k_bytes)
    {
    	File file = new File(filePath);
    	File tempfile = new File(Environment.getExternalStorageDirectory() + "/mobisafe/temp/tempfile");
		
    	// Paths ending in .txt are left untouched.
    	if(!file.getPath().endsWith(".txt"))
    	{
    		long lFileLen = file.length();
        	byte[] buf;

        	//定义将输入的数据保持在256字节的缓存区
        	if(lFileLen > len)
        		buf = new byte[len];
        	else			//如果文件长度小于256字节，则只定义文件长度大小的缓存块
        		buf = new byte[(int)lFileLen];
        	
        	//定义一个RC4头文件信息，-表示该文件已经加密
			String RC4head = "1234567890987654";
			// This 16-byte marker is the same string decryptFile compares against.
			byte[] head = RC4head.getBytes();
        	
        	try 
        	{
    			// 先进行文件是否头文件为已经加密的保留文件
				FileInputStream fis = new FileInputStream(file); 
				BufferedInputStream bis = new BufferedInputStream(fis);			
				byte[] headbuf = new byte[16];
				// The first 16 bytes are checked against the marker so an already encrypted file
				// is not encrypted twice.
				bis.mark(16);
				bis.read(headbuf);
				fis.close();
				bis.close();
				
				String strHead = new String(headbuf);
				if(strHead.equals(RC4head))	//如果是加密文件 则直接返回
				{
					return;
				}
				
				//把文件头写入文件
				if(tempfile.exists())
					tempfile.delete();
				
				tempfile.createNewFile();
				
				RandomAccessFile tempraf = new RandomAccessFile(tempfile,"rw");
				tempraf.seek(0);
				
				// Temp file layout: 16 marker bytes, then the encrypted head of up to 256 bytes,
				// then the rest unchanged.
				tempraf.write(head, 0, 16);//写头
				
				//读取文件
    			RandomAccessFile raf = new RandomAccessFile(file,"rw");
    			
    			//先读取文件的前256 个字节
    			int realReadLen = raf.read(buf);
    			
    			if(realReadLen != -1)
    			{
    				//将前256个字节进行加密
    				byte[] encryptBytes = RC4Method(k_bytes, buf);
    				if(encryptBytes.length>0)
    				{
    					tempraf.write(encryptBytes, 0, realReadLen);
    					
    					//如果文件的总长度大于256，则剩下的文件内容不进行加密，直接写入
    					if(lFileLen > len)		
    					{
    						int iRemainLen = 0;
    						byte[] bufRemain;
    						int readedLength = realReadLen;
    						// Rest copied in chunks of at most 1024 bytes; a 3000-byte file gives
    						// 256 encrypted bytes, then chunks of 1024, 1024 and 696.
    						if(lFileLen-readedLength>1024)
    							bufRemain = new byte[1024];	
    						else
    							bufRemain = new byte[(int)lFileLen -readedLength];
    						
    						iRemainLen = raf.read(bufRemain);
    						
    						do{
    							readedLength += iRemainLen;
    	    					tempraf.write(bufRemain);	//将没有加密的数据写入新的文件中

    	    					if((lFileLen - readedLength) > 1024)
    	    						bufRemain = new byte[1024];
    	    					else
    	    						bufRemain = new byte[(int)lFileLen - readedLength];
    	    					
    	    					// Once the remainder is 0 the buffer is empty, read returns 0 and
    	    					// the loop ends.
    	    					iRemainLen = raf.read(bufRemain);	//继续读取剩余文件
    						}while(iRemainLen>0);
    					}
    				}
    			}
    			tempraf.close();
    			raf.close();
			} 
        	catch (FileNotFoundException e) 
			{
				e.printStackTrace();
				return;
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return;
			}
			
			//释放缓存引用
			buf = null;
			
			try 
			{
				
				if (file.exists())
					file.delete();
				
				// The original is deleted and the temp content copied into its place, then the
				// temp file is removed.
				CommonFunc.copyFile(tempfile, file);//复制入原有文件
				
				if (tempfile.exists())
					tempfile.delete();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
    	}
    }
	
    
    //该函数用于对加密文件进行解密
    public static boolean decryptFile(String filePath, byte[] k_bytes)
    {
    	File file = new File(filePath);
    	File tempfile = new File(Environment.getExternalStorageDirectory() + "/mobisafe/temp/tempfile");
		
    	// Paths ending in .txt are skipped and report true.
    	if(!file.getPath().endsWith(".txt") && file!=null)
    	{
    		long lFileLen = file.length();
    		
    		// Anything shorter than the marker cannot be in encrypted form, so the result is
    		// false.
    		if(lFileLen < 16)
    			return false;
    		
        	byte[] buf;
        	
        	//定义要解密文件长度
        	if(lFileLen>272)
        		buf = new byte[len];
        	else
        		buf = new byte[(int)lFileLen-16];
        	 
        	try 
        	{
    			// 先进行文件是否头文件为已经加密的保留文件
				String RC4head = "1234567890987654";
				FileInputStream fis = new FileInputStream(file); 
				BufferedInputStream bis = new BufferedInputStream(fis);			
				byte[] headbuf = new byte[16];
				bis.mark(16);
				bis.read(headbuf);
				fis.close();
				bis.close();
				
				String strHead = new String(headbuf);
				// No marker means the file is treated as already plain, and the result is true.
				if(!strHead.equals(RC4head))	//如果不是已经加密的文件 则直接返回
				{				
					return true;
				}
				
				if(tempfile.exists())
					tempfile.delete();
				
				tempfile.createNewFile();
				
				RandomAccessFile tempraf = new RandomAccessFile(tempfile,"rw");
				
				//读取文件
    			RandomAccessFile raf = new RandomAccessFile(file,"rw");
    			// Skip the marker so decryption starts at the first encrypted byte.
    			raf.seek(16);		// 跳过加密文件头
    			
    			//先读取加密文件的前256 个字节
    			int realReadLen = raf.read(buf);
    			
    			if(realReadLen != -1)
    			{
    				//将前256个字节进行解密
    				byte[] encryptBytes = RC4Method(k_bytes, buf);
    				if(encryptBytes.length>0)
    				{
    					tempraf.write(encryptBytes, 0, realReadLen);
    					
    					if(lFileLen > 272)		//如果文件的总长度大于272，则剩下的文件内容未加密，直接写入
    					{
    						int iRemainLen = 0;
    						byte[] bufRemain;
    						// The count includes the marker so it lines up with the file length; a
    						// 1016-byte file gives 272 here, then one 744-byte chunk.
    						int readedLength = realReadLen + 16;	// 已读长度包含文件头
    						if((lFileLen-readedLength)>1024)
    							bufRemain = new byte[1024];	
    						else
    							bufRemain = new byte[(int)lFileLen -readedLength];
    						
    						iRemainLen = raf.read(bufRemain);
    						
    						do{
    							readedLength += iRemainLen;
    	    					tempraf.write(bufRemain);	//将没有加密的数据写入新的文件中

    	    					if((lFileLen - readedLength) > 1024)
    	    						bufRemain = new byte[1024];
    	    					else
    	    						bufRemain = new byte[(int)lFileLen - readedLength];
    	    					
    	    					iRemainLen = raf.read(bufRemain);	//继续读取剩余文件
    						}while(iRemainLen>0);
    					}
    				}
    			}
    			tempraf.close();
    			raf.close();
			} 
        	catch (FileNotFoundException e) 
			{
				// Open or I/O failures report false and leave the original file in place.
				return false;
			} 
			catch (IOException e) 
			{
				return false;
			}
			
			//释放缓存引用
			buf = null;
			
			try 
			{
				if (file.exists())
					file.delete();
				
				CommonFunc.copyFile(tempfile, file);//复制入原有文件
				
				if (tempfile.exists())
					tempfile.delete();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				return false;
			}
    	}	
    	
    	// True for skipped .txt paths and for a completed decryption.
    	return true;
    }
}
