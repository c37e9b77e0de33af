/*
 * Turns response frames from a card reader into fields of a CardData object. parseMessage splits a
 * raw frame into its type, response code, status byte, data field and checksum, and checks the
 * frame's MAC with the key held by this parser. The other public methods then fill or copy fields
 * of a CardData that the caller passes in, and return that same object. Most fields are read
 * through a moving cursor, each behind a one-byte unsigned length. Parsing stops and returns the
 * partly filled card as soon as a declared length would run past the end of the input.
 */
package com.jaldaza.device.card;

import cn.albeza.android.yfbplugin.device.ByteUtils;
import cn.albeza.android.yfbplugin.util.HexUtil;
import com.b.a.prefs.Logger;

import java.util.Arrays;

public class CardResponseParser {
	public static byte RESULT_SUCCESS = 1;
	public static byte RESULT_FAILURE = -1;
	public static byte RESULT_TEN = 10;
	public static byte RESULT_MINUS_NINE = -9;

	/**
	 * Every parse step writes to this logger at debug level; PIN and clear track values are logged
	 * only as asterisks.
	 */
	private Logger log = Logger.getLogger(CardResponseParser.class);

	/**
	 * Stores the MAC key that verifyMac and extractChecksum use; a null key turns off both the MAC
	 * check and checksum extraction.
	 */
	public CardResponseParser(byte[] key) {
		this.key = key;
	}
	
	//解析卡数据，首字节为控制标志，各字段带长度
	public CardData parseCardData(int cardIn,byte[] data,CardData card)
	{
		// A null input leaves the card unchanged. Every field after the flag byte is one length
		// byte followed by that many bytes, and a zero length skips the field without setting it.
		if(data!=null)
		{
			int length=data.length;
			int nPos=0;
			byte[] b=new byte[1];
			byte[] cardNo;
			int pse;
			// The first byte is the control flag. Its bit 0x08 selects the card number field and
			// its bit 0x20 selects the combined track field over the track cipher.
			b[0]=data[nPos++];
			if(cardIn==2||cardIn==3)//输入卡
			{
				pse=HexUtil.toUnsignedInt(data[nPos]);
				nPos++;
				// Returning here leaves any fields already set on the card in place, so callers
				// may receive a partly filled object.
				if(pse+nPos>length)
					return card;
				if(pse!=0)
				{
					cardNo=new byte[pse];
					System.arraycopy(data, nPos, cardNo, 0, cardNo.length);
					card.inputCardNo=cardNo;					
					nPos+=pse;
					log.debug("输入卡号："+HexUtil.toHexString(card.inputCardNo, 0, cardNo.length));
				}
			}
			if((b[0]&0x08)==0x08)//带卡号
			{
				pse=HexUtil.toUnsignedInt(data[nPos]);
				nPos++;
				if(pse+nPos>length)
					return card;
				if(pse!=0)
				{
					byte[] bankCardNo=new byte[pse]; 
					System.arraycopy(data, nPos, bankCardNo, 0, bankCardNo.length);
					card.cardNo=bankCardNo;
					nPos+=pse;
					log.debug("卡号密文："+HexUtil.toHexString(card.cardNo, 0, bankCardNo.length));
				}
			}
			// With 0x20 set, the field holds the clear track data split by 0xff, which parseTracks
			// sorts into track2 or track3; otherwise the bytes are stored unsplit as trackCipher.
			if((b[0]&0x20)==0x20)//存在三磁道
			{
				pse=HexUtil.toUnsignedInt(data[nPos]);
				nPos++;
				if(pse+nPos>length)
					return card;
				if(pse!=0)
				{
					byte[] trackNp=new byte[pse];
					System.arraycopy(data, nPos, trackNp,0,trackNp.length);
					nPos+=pse;
					parseTracks(trackNp,card);
				}
			}
			else//二磁道
			{
				pse=HexUtil.toUnsignedInt(data[nPos]);
				nPos++;
				if(pse+nPos>length)
					return card;
				if(pse!=0)
				{
					byte[] c=new byte[pse]; 
					System.arraycopy(data, nPos, c, 0, c.length);
					card.trackCipher=c;
					nPos+=pse;
					log.debug("磁道密文："+HexUtil.toHexString(card.trackCipher, 0, c.length));
				}				
			}
			// Any cardIn other than 0 means a PIN block follows. Values 2 and 3 also put the input
			// card number at the front.
			if(cardIn!=0)
			{
				pse=HexUtil.toUnsignedInt(data[nPos]);
				nPos++;
				if(pse+nPos>length)
					return card;
				if(pse!=0)
				{
					byte[] pin=new byte[pse];
					System.arraycopy(data, nPos, pin, 0, pse);
					card.pin=pin;
					nPos+=pse;
					log.debug("密码：***");
				}
			}
			// The PSAM number and the terminal serial come after the optional fields whatever the
			// flag byte holds.
			pse=HexUtil.toUnsignedInt(data[nPos]);
			nPos++;
			if(pse+nPos>length)
				return card;
			if(pse!=0)
			{
				byte[] psam_no=new byte[pse];
				System.arraycopy(data, nPos, psam_no, 0, pse);
				card.psamNo=psam_no;
				nPos+=pse;
				log.debug("PSAM卡号："+HexUtil.toHexString(card.psamNo, 0, psam_no.length));
			}
			pse=HexUtil.toUnsignedInt(data[nPos]);
			nPos++;
			if(pse+nPos>length)
				return card;
			if(pse!=0)
			{
				byte[] terminal_no=new byte[pse];
				System.arraycopy(data, nPos, terminal_no, 0, pse);
				card.terminalSn=terminal_no;
				nPos+=pse;
				log.debug("终端序列号："+HexUtil.toHexString(card.terminalSn, 0, terminal_no.length));
			}
			
			// The MAC is optional: it is stored only when its length byte is present and its bytes
			// end exactly at the end of the data.
			if(nPos>=length)
				return card;
			pse=HexUtil.toUnsignedInt(data[nPos]);
			nPos++;
			if(pse+nPos==length && pse!=0)
			{
				byte[] mac=new byte[pse];
				System.arraycopy(data, nPos, mac, 0, pse);
				card.mac=mac;
				nPos+=pse;
				log.debug("MAC："+HexUtil.toHexString(card.mac, 0, pse));
			}
		}
		return card;		

	}

	//解析卡数据，PSAM卡号、终端序列号及MAC为定长
	private CardData parseFixedCardData(int cardIn,byte[] data,CardData card)
	{
		// Like parseCardData, but with no leading flag byte and no card number field. The trailing
		// PSAM number, terminal serial and MAC have fixed sizes of 8, 10 and 8 bytes.
		if(data!=null)
		{
			int length=data.length;
			int nPos=0;
			byte[] cardNo;
			int pse;
			if(cardIn==2||cardIn==3)//输入卡
			{
				pse=HexUtil.toUnsignedInt(data[nPos]);
				nPos++;
				if(pse+nPos>length)
					return card;
				if(pse!=0)
				{
					cardNo=new byte[pse];
					System.arraycopy(data, nPos, cardNo, 0, cardNo.length);
					card.inputCardNo=cardNo;					
					nPos+=pse;
					log.debug("输入卡号："+HexUtil.toHexString(card.inputCardNo, 0, cardNo.length));
				}
			}
			pse=HexUtil.toUnsignedInt(data[nPos]);
			nPos++;
			if(pse+nPos>length)
				return card;
			if(pse!=0)
			{
				byte[] c=new byte[pse]; 
				System.arraycopy(data, nPos, c, 0, c.length);
				card.trackCipher=c;
				nPos+=pse;
				log.debug("磁道密文："+HexUtil.toHexString(card.trackCipher, 0, c.length));
			}
			if(cardIn!=0)
			{
				// The PIN has no length byte, so its size is what is left before the 26 fixed
				// trailing bytes; e.g. 60 bytes in all with nPos at 20 gives a 14-byte PIN. A
				// result of zero or less stores no PIN.
				pse=length-nPos-26;//除去PSAM卡号、终端序列号及MAC共26字节后为密码
				if(pse+nPos>length)
					return card;
				if(pse>0)
				{
					byte[] pin=new byte[pse];
					System.arraycopy(data, nPos, pin, 0, pse);
					card.pin=pin;
					nPos+=pse;
					log.debug("密码：***");
				}
			}
			// Each fixed-size field is taken only if it fits entirely; otherwise parsing stops
			// there.
			if(nPos+8>length)
				return card;
			byte[] psam_no=new byte[8];
			System.arraycopy(data, nPos, psam_no, 0, 8);
			card.psamNo=psam_no;
			nPos+=8;
			log.debug("PSAM卡号："+HexUtil.toHexString(card.psamNo, 0, psam_no.length));
			if(nPos+10>length)
				return card;
			byte[] terminal_no=new byte[10];
			System.arraycopy(data, nPos, terminal_no, 0, 10);
			card.terminalSn=terminal_no;
			nPos+=10;
			log.debug("终端序列号："+HexUtil.toHexString(card.terminalSn, 0, terminal_no.length));
			
			if(nPos+8>length)
				return card;
			byte[] mac=new byte[8];
			System.arraycopy(data, nPos, mac, 0, 8);
			card.mac=mac;
			nPos+=8;
			log.debug("MAC："+HexUtil.toHexString(card.mac, 0, mac.length));
		}
		return card;
	}
	
	//密码
	public CardData setPin(byte[] pin,CardData card)
	{
		// A null PIN leaves any earlier pin on the card unchanged.
		if(pin!=null)
		{
			card.pin=pin;
			log.debug("返回的PIN:***");
		}
		return card;
	}
	
	public CardData parseTrackAndPan(byte[] track,CardData cardData){
		// The last 8 bytes are the PAN and everything before them is the track cipher; e.g. a
		// 40-byte input gives a 32-byte cipher and an 8-byte PAN. Inputs shorter than 8 bytes
		// change nothing.
		if(track != null && track.length>=8){
			byte[] c=new byte[track.length-8]; 
			System.arraycopy(track, 0, c, 0, c.length);
			cardData.trackCipher=c;
			log.debug("磁道密文="+HexUtil.toHexString(cardData.trackCipher, 0, c.length));			
			
			cardData.pan=new byte[8];
			System.arraycopy(track, track.length-8, cardData.pan, 0, 8);
			log.debug("PAN="+HexUtil.toHexString(cardData.pan, 0, cardData.pan.length));
			
		}
		return cardData;
	}

	public CardData parsePsamInfo(CardData cardData){
		// Expected dataField layout: an 8-byte PSAM number at offset 0, a 10-byte terminal ID at
		// offset 8, then at offset 18 a length byte followed by a version string.
		byte[] b=cardData.dataField;
		if(b!=null)
		{
			// Each missing part clears the fields from that point on, so a short reply never
			// leaves stale values from an earlier call.
			if(b.length<8)//无PSAM卡号及终端ID
			{
				cardData.psamNo=null;
				cardData.terminalSn=null;
				cardData.version=null;
				return cardData;
			}
			cardData.psamNo=new byte[8];
			System.arraycopy(b, 0, cardData.psamNo, 0, 8);
			log.debug("PSAM卡号="+HexUtil.toHexString(cardData.psamNo, 0, 8));
			
			if(b.length<18)//无终端ID
			{
				cardData.terminalSn=null;
				cardData.version=null;
				return cardData;
			}
			cardData.terminalSn=new byte[10];
			System.arraycopy(b, 8, cardData.terminalSn, 0, 10);
			log.debug("   终端ID="+HexUtil.toHexString(cardData.terminalSn, 0, 10));
			
			// When the version length is zero or runs past the end, version keeps whatever the
			// card already held. Only the branch for exactly 18 bytes clears it.
			if(b.length>18)
			{
				byte[] version=null;
				int len=HexUtil.toUnsignedInt(b[18]);
				if(len!=0 && 19+len<=b.length){
					version=new byte[len];
					System.arraycopy(b, 19, version, 0, len);
					cardData.version=version;
				}
				if(cardData.version!=null)
					log.debug("    版本信息="+HexUtil.bytesToString(cardData.version, 0, cardData.version.length));
			}else{
				cardData.version=null;
			}					
		}
		
		return cardData;		
	}
	
	public CardData parseTrackData(byte[] data,CardData card){
		
		// The trailing 8 bytes are taken as the PAN and left out of the track scan, whose limit
		// pse is set to data.length-8.
		if(data != null && data.length>=8){
			card.pan=new byte[8];
			System.arraycopy(data, data.length-8, card.pan, 0, 8);
			log.debug("PAN："+HexUtil.toHexString(card.pan, 0, card.pan.length));
			
			int nPos=0;
			byte[] field;
			int pse;
			
			pse=data.length-8; 
			
			//第一段磁道数据，以0xff分隔
			while(nPos<pse && data[nPos]!=(byte)0xff){
				nPos++;
			}
			
			int end = nPos;
			
			field=new byte[end-0];
			System.arraycopy(data, 0, field, 0, end-0);
			
			// Skips a run of any number of 0xff bytes so that repeated separators don't produce an
			// empty second segment.
			while(nPos<pse&&data[nPos]==(byte)0xff){
				nPos++;
			} 
			
			//三磁道
			end=nPos;
			while(end<pse&&data[end]!=(byte)0xff){
				end++;
			}
			
			byte track3[]=null;
			if(end-nPos!=0){
				track3=new byte[end-nPos];
				System.arraycopy(data, nPos, track3, 0, end-nPos);
			}
			
			if(field!=null){
				// A first segment of 21 bytes or more is stored as track 3 and a shorter one as
				// track 2; e.g. a 19-byte segment goes to track2. A non-empty second segment then
				// overwrites track3.
				if(field.length>=21){
					card.track3=field;
					log.debug("三磁道数据：***");
				}else{
					card.track2=field;
					log.debug("二磁道数据：***");
				}
			}
			
			if(track3!=null){
				card.track3=track3;
				log.debug("三磁道数据：***");
			}
									
		}
		
		return card;		
	}
	
	//解析带4字节控制标志的刷卡应答数据
	public CardData parseResponse(int cardIn,byte[] data,CardData card){
		// The four control-flag bytes at the start decide which of the later fields are present.
		// Byte 4 is the card type, and type 0x01 adds the IC card block.
		if(data!=null)
		{
			int length=data.length;
			int nPos=0;
			int pse;

			byte []controlFlag = new byte[4];
			// The frame must hold at least the 4 flag bytes and the card-type byte; those reads
			// have no length check.
			System.arraycopy(data, nPos, controlFlag, 0, controlFlag.length);						
			nPos+=4;
			log.debug("控制标志:"+HexUtil.toHexString(controlFlag, 0, controlFlag.length));	
			
			card.cardType=data[nPos++];    //卡类型
			log.debug("卡类型:"+card.cardType);
			
			if(cardIn==2||cardIn==3)//输入卡
			{
				pse=HexUtil.toUnsignedInt(data[nPos]);
				nPos++;
				if(pse+nPos>length)
					return card;
				if(pse!=0)
				{
					byte[] cardNo=new byte[pse]; 
					System.arraycopy(data, nPos, cardNo, 0, cardNo.length);
					card.inputCardNo=cardNo;					
					nPos+=pse;
					log.debug("输入卡号："+HexUtil.toHexString(card.inputCardNo, 0, cardNo.length));
				}
			}

			
			// Bit 0x08 of flag byte 1 means a card number is present. Bit 0x40 of flag byte 2 then
			// swaps the plain form for a pair: a length-prefixed cipher stored in cardNoCipher,
			// then a length-prefixed clear number stored in cardNo.
			if ((controlFlag[1]& 0x08)==0x08  ){                              //带卡号   
                pse = HexUtil.toUnsignedInt(data[nPos]);
                nPos++;
                if ((controlFlag[2]& 0x40) == 0x40) {
                	log.debug("银嘉卡号密文和明文");
                	// The outer length byte only signals that the pair is present; the two inner
                	// length bytes give the real sizes.
                	if(pse != 0){
                		int pseEnc = HexUtil.toUnsignedInt(data[nPos]);
                		nPos++;
                		if(pseEnc + nPos > length)
                			return card;
                		if(pseEnc != 0){
                			byte[] bankCardNoEnc = new byte[pseEnc];
                			System.arraycopy(data, nPos, bankCardNoEnc, 0, bankCardNoEnc.length);
                			card.cardNoCipher=bankCardNoEnc;					
                			nPos+=pseEnc;
                			log.debug("银嘉卡号密文："+HexUtil.toHexString(card.cardNoCipher, 0, bankCardNoEnc.length));	                		
                		}
                		
                		if(nPos >= length)
                			return card;
                		int pseSrc = HexUtil.toUnsignedInt(data[nPos]);
                		nPos++;
                		if(pseSrc + nPos > length)
                			return card;
                		if(pseSrc != 0){
                			byte[] bankCardNoSrc = new byte[pseSrc];
                			System.arraycopy(data, nPos, bankCardNoSrc, 0, bankCardNoSrc.length);
                			card.cardNo=bankCardNoSrc;					
                			nPos+=pseSrc;
                			log.debug("银嘉卡号明文："+ByteUtils.maskCardNo(new String(card.cardNo)));	                			
                		}
                		
                	}
                	
                }else{
                    if (pse + nPos > length)
                        return card;
                    if (pse != 0) {
                        byte[] bankCardNo = new byte[pse];
                        System.arraycopy(data, nPos, bankCardNo, 0, bankCardNo.length);
                        card.cardNo = bankCardNo;
                        nPos += pse;
                        log.debug("卡号密文：" + ByteUtils.maskCardNo(new String(card.cardNo)));
                    }
                }
			}


			// Bit 0x10 of flag byte 0 means clear track data is present. The length byte also
			// counts the 8-byte PAN unless bit 0x20 of flag byte 0 is set, and the 4-byte expiry
			// date when bit 0x04 of flag byte 2 is set.
			if((controlFlag[0]&0x10)==0x10)//带磁道，三磁道和二磁道统一一个字段返回
			{
				pse=HexUtil.toUnsignedInt(data[nPos]);
				if(((controlFlag[0] & 0x20) != 0x20)){
					// Removing the trailing parts gives the track length; e.g. a length byte of 48
					// with both the PAN and the expiry date present leaves 36 track bytes, then 8
					// PAN bytes and 4 expiry bytes.
					pse=pse-8;
				}
				if((controlFlag[2]&0x04)==0x04){
					pse=pse-4;
				}
				nPos++;
				// A length byte smaller than the parts it must contain leaves pse negative, and
				// that is treated like an overrun.
				if(pse<0||pse+nPos>length)
					return card;
				if(pse!=0)
				{
					byte[] trackNp=new byte[pse];
					System.arraycopy(data, nPos, trackNp,0,trackNp.length);
					nPos+=pse;
					parseTracks(trackNp,card);
				}			
				
				if(((controlFlag[0] & 0x20) != 0x20)){
					//返回pan号
					if(nPos+8>length)
						return card;
					card.pan = new byte[8];
					System.arraycopy(data, nPos, card.pan, 0, card.pan.length);
					log.debug("PAN:"+HexUtil.toHexString(card.pan, 0, card.pan.length));
					nPos+=8;
						
				}
				
				if((controlFlag[2]&0x04)==0x04)
				{
					if(nPos+4>length)
						return card;
					card.expiryDate=new byte[4];
					System.arraycopy(data, nPos, card.expiryDate, 0, card.expiryDate.length);
					log.debug("卡有效期:"+HexUtil.toHexString(card.expiryDate, 0, card.expiryDate.length));
					nPos+=4;
				}
	            				
			}else{
				//不带磁道
	            pse = HexUtil.toUnsignedInt(data[nPos]);
	            if ((controlFlag[0] & 0x20) != 0x20) {
	                // Without track data, bit 0x10 of flag byte 2 means the PAN is not counted in
	                // the length byte, so only the cipher length remains.
	                if((controlFlag[2] & 0x10)==0x10){
	                	//银嘉pan定长8字节
	                	log.debug("PAN定长8字节,单独作为独立字段");
	                }else{
	                    pse -= 8;
	                }
	            }
	            if ((controlFlag[2] & 0x04) == 0x04) {
	            	// Likewise, bit 0x40 of flag byte 2 keeps the expiry date out of the length
	            	// byte. The 4 expiry bytes are still read after the PAN when 0x04 is set.
	            	if((controlFlag[2] & 0x40) == 0x40){
	                	log.debug("银嘉有效期");
	                }else{
	                    pse -= 4;
	                }
	            }
	            nPos++;
	            if (pse < 0 || pse + nPos > length)
	                return card;
	            if (pse != 0) {
	                byte[] c = new byte[pse];
	                System.arraycopy(data, nPos, c, 0, c.length);
	                card.trackCipher = c;
	                nPos += pse;
	                log.debug("磁道密文：" + HexUtil.toHexString(card.trackCipher, 0, c.length));
	            }
	            
	            if(((controlFlag[0] & 0x20) != 0x20)){
					//返回pan号
					if(nPos+8>length)
						return card;
					card.pan = new byte[8];
					System.arraycopy(data, nPos, card.pan, 0, card.pan.length);
					log.debug("PAN:"+HexUtil.toHexString(card.pan, 0, card.pan.length));
					nPos+=8;
						
				}
	            
	            
	            if ((controlFlag[2] & 0x04) == 0x04){
	                if (nPos + 4 > length)
	                    return card;
	                card.expiryDate = new byte[4];
	                System.arraycopy(data, nPos, card.expiryDate, 0, card.expiryDate.length);
	                log.debug("卡有效期:" + HexUtil.toHexString(card.expiryDate, 0, card.expiryDate.length));
	                nPos += 4;
	            }                  
			}

			if(cardIn!=0){
				pse = HexUtil.toUnsignedInt(data[nPos]);
				nPos++;
				if (pse + nPos > length)
					return card;
				if (pse != 0) {
					byte[] pin = new byte[pse];
					System.arraycopy(data, nPos, pin, 0, pse);
					card.pin = pin;
					nPos += pse;
					log.debug("密码：***");
				}
			
			}
			
            // IC card block: a two-byte big-endian total length that is only logged, a
            // length-prefixed card serial, a 3-byte CVM, then a two-byte big-endian length and
            // that many bytes of field 55 data.
            if(card.cardType == 0x01){
            	//IC卡
            	if(nPos + 2 > length)
            		return card;
            	// Big-endian: high byte times 256 plus low byte; e.g. 0x01 0x2C gives 300.
            	int lenIc = HexUtil.toUnsignedInt(data[nPos]) * 256 + HexUtil.toUnsignedInt(data[nPos + 1]);
            	log.debug("IC卡数据域长度"+lenIc);
            	nPos += 2;
            	
            	if(nPos >= length)
            		return card;
            	int snLength = HexUtil.toUnsignedInt(data[nPos]);
            	nPos ++;
            	if(snLength + nPos > length)
            		return card;
            	card.icCardSn = new byte[snLength];
            	System.arraycopy(data, nPos, card.icCardSn, 0, card.icCardSn.length);
            	log.debug("IC卡序列号:"+HexUtil.toHexString(card.icCardSn, 0, card.icCardSn.length));
            	
            	System.arraycopy(data, nPos, card.icCardSn, 0, snLength);
            	nPos += snLength;
            	
            	if(nPos + 3 > length)
            		return card;
            	card.cvm = new byte[3];
            	System.arraycopy(data, nPos, card.cvm, 0, card.cvm.length);
            	log.debug("CVM:"+HexUtil.toHexString(card.cvm,0,card.cvm.length));
            	nPos += 3;
            	
            	if(nPos + 2 > length)
            		return card;
            	lenIc = HexUtil.toUnsignedInt(data[nPos]) * 256 + HexUtil.toUnsignedInt(data[nPos + 1]);
            	log.debug("55域数据长度:"+lenIc);
            	nPos += 2;
            	
            	if(lenIc + nPos > length)
            		return card;
            	card.field55 =new byte[lenIc];
            	System.arraycopy(data, nPos, card.field55, 0, card.field55.length);
            	log.debug("55域数据:"+HexUtil.toHexString(card.field55, 0, card.field55.length));
            	nPos += lenIc;				
				
			}			
			
			// Flag byte 1 bits 0x10 and 0x20 select the PSAM number and the terminal serial. Each
			// is length-prefixed and read in that order.
			if((controlFlag[1]&0x10)==0x10)//有psam卡号
			{
				pse=HexUtil.toUnsignedInt(data[nPos]);
				nPos++;
				if(pse+nPos>length)
					return card;
				if(pse!=0)
				{
					byte[] psam_no=new byte[pse]; 
					System.arraycopy(data, nPos, psam_no, 0, pse);
					card.psamNo=psam_no;
					nPos+=pse;
					log.debug("PSAM卡号："+HexUtil.toHexString(card.psamNo, 0, psam_no.length));
				}
			}
			if((controlFlag[1]&0x20)==0x20)//有终端序列号
			{
				pse=HexUtil.toUnsignedInt(data[nPos]);
				nPos++;
				if(pse+nPos>length)
					return card;
				if(pse!=0)
				{			
					byte[] terminal_no=new byte[pse];
					System.arraycopy(data, nPos, terminal_no, 0, pse);
					card.terminalSn=terminal_no;
					nPos+=pse;
					log.debug("终端序列号："+HexUtil.toHexString(card.terminalSn, 0, terminal_no.length));
				}
			}
			
			// Bit 0x02 of flag byte 0 announces a MAC, which is kept only if its bytes end exactly
			// at the end of the frame.
			if((controlFlag[0]&0x02)==0x02)
			{
				pse=HexUtil.toUnsignedInt(data[nPos]);
				nPos++;
				if(pse+nPos==length)
				{
					if(pse!=0)
					{
						byte[] mac=new byte[pse];
						System.arraycopy(data, nPos, mac, 0, pse);
						card.mac=mac;
						nPos+=pse;
						log.debug("MAC："+HexUtil.toHexString(card.mac, 0, pse));
					}						
				}
			}
		}
		return card;
	}

	//拆分以0xff分隔的磁道数据
	private void parseTracks(byte[] data,CardData card){
		// Splits track data into two segments at a run of 0xff bytes, with the same rules as
		// parseTrackData but with no PAN to remove first.
		if(data!=null){
			int length=data.length;
			int nPos=0;
			int pse;
			byte[] field;
			pse=length;
			//第一段磁道数据
			while(nPos<pse&&data[nPos]!=(byte)0xff)
			{
				nPos++;
			}
			int end=nPos;
			field=new byte[end-0];
			System.arraycopy(data, 0, field, 0, end-0);
			while(nPos<pse&&data[nPos]==(byte)0xff)
			{
				nPos++;
			}
			//三磁道
			end=nPos;
			while(end<pse&&data[end]!=(byte)0xff)
			{
				end++;
			}
			byte track3[]=null;
			if(end-nPos!=0){
				track3=new byte[end-nPos];
				System.arraycopy(data, nPos, track3, 0, end-nPos);
			}
			
			if(field!=null){
				// 21 bytes is the size limit: a first segment at least this long counts as track
				// 3, a shorter one as track 2.
				if(field.length>=21){
					card.track3=field;
					log.debug("三磁道数据：***");
				}else{
					card.track2=field;
					log.debug("二磁道数据：***");
				}
			}
					
			if(track3!=null){
				card.track3=track3;
				log.debug("三磁道数据：***");
			}
						
		}
	}
	
	public byte getCode(byte[] data)
	{
		// The status byte sits at frame offset 5; parseMessage may later replace it with 0xFE.
		return data[5];
	}

	private byte getType(byte[] data)
	{
		// The message type sits at frame offset 2.
		return data[2];
	}

	public CardData parseData(byte[] data, CardData card)
	{
		log.debug("data"+HexUtil.toHexString(data, 0, data.length));
		// The first byte is kept as the flag and the rest as the body, so data must hold at least
		// one byte.
		card.dataFlag=data[0];
		byte[] result=new byte[data.length-1];
		System.arraycopy(data,1, result, 0, result.length);
		card.dataBody=result;
		return card;
	}

	public CardData parseReceiveData(byte[] data, CardData card)
	{
		log.debug("receiveData"+HexUtil.toHexString(data, 0, data.length));
		// Reply layout from offset 8: the IC result byte, a one-byte script-result length, that
		// many script bytes, then the remaining bytes as IC result data.
		int idx=6;
		int length=HexUtil.toUnsignedInt(data[idx])*256*HexUtil.toUnsignedInt(data[++idx]);
		idx++;
		card.icResult=data[idx];
		idx++;
		int lengthScript=HexUtil.toUnsignedInt(data[idx]);
		idx++;
		// E.g. a 30-byte reply with script length 5 gives script bytes 10 to 14 and 15 bytes of
		// result data from 15 to 29. A script length that runs past the end is not stored, and no
		// result data follows.
		if(lengthScript>0 && idx+lengthScript<=data.length){
			byte[] result=new byte[lengthScript];
			System.arraycopy(data,idx, result, 0, result.length);
			card.scriptResult=result;
			log.debug("resuiltScriptIC:"+HexUtil.toHexString(card.scriptResult, 0, card.scriptResult.length));
		}
		if(lengthScript>=0 && data.length>(idx+lengthScript)){
			int lengthDateIC=data.length-idx-lengthScript;
			log.debug("有返回TAG Tag lenght"+lengthDateIC);
			byte[] result=new byte[lengthDateIC];
			System.arraycopy(data,idx+lengthScript, result, 0, result.length);
			card.icResultData=result;
			log.debug("resuiltDataIC:"+HexUtil.toHexString(card.icResultData, 0, card.icResultData.length));
		}
		
		return card;
	}

	//从数据域取返回的卡号及终端号
	private CardData parseReturnCard(CardData card)
	{
		// Reads the same first 8 + 10 bytes as parsePsamInfo, with no version. A null or too-short
		// data field clears the missing parts.
		byte[] b=card.dataField;
		if(b!=null)
		{

			if(b.length<8)
			{
				card.psamNo=null;
				card.terminalSn=null;
			}
			else
			{ 
				card.psamNo=new byte[8];
				System.arraycopy(b, 0, card.psamNo, 0, 8);
				log.debug("返回卡号："+HexUtil.toHexString(card.psamNo, 0, card.psamNo.length));
				if(b.length<18)
				{
					card.terminalSn=null;
				}
				else
				{
					card.terminalSn=new byte[10];
					System.arraycopy(b, 8, card.terminalSn, 0, 10);
					log.debug("返回终端号："+HexUtil.toHexString(card.terminalSn, 0, card.terminalSn.length));
				}
			}
		}
		else
		{
			card.psamNo=null;
			card.terminalSn=null;
		}
		return card;
	}
	//得到商户号及终端号
	public CardData parseVendorInfo(byte[] b,CardData card)
	{
		if(b != null)
		{
			// Two length-prefixed fields in order: the vendor (merchant) number, then the terminal
			// ID.
			int nPos=0;
			int pse;
			pse=HexUtil.toUnsignedInt(b[nPos]);
			nPos++;
			if(pse+nPos>b.length)
				return card;
			if(pse!=0)
			{
				byte[] vendor=new byte[pse];
				System.arraycopy(b, nPos, vendor, 0, vendor.length);
				card.vendor=vendor;
				nPos+=pse;
				log.debug("return vendor="+HexUtil.toHexString(card.vendor, 0, card.vendor.length));
			}
			
			// A reply that ends after the vendor field leaves terminalId as it was; only a null
			// input clears both fields.
			if(nPos>=b.length)
				return card;
			pse=HexUtil.toUnsignedInt(b[nPos]);
			nPos++;
			if(pse+nPos>b.length)
				return card;
			if(pse!=0)
			{
				byte[] ter_id=new byte[pse];
				System.arraycopy(b, nPos, ter_id, 0, ter_id.length);
				card.terminalId=ter_id;
				log.debug("ter id="+HexUtil.toHexString(card.terminalId, 0, card.terminalId.length));
			}
		}
		else
		{
			card.vendor=null;
			card.terminalId=null;
		}
		return card;
	}
	//取返回码
	private byte[] extractCode(byte[] data)
	{
		byte[] b = new byte[2];
		// The two bytes at offsets 3 and 4; parseMessage turns them into a hex string to check for
		// "0200".
		System.arraycopy(data, 3, b, 0, b.length);
		return b;
	}

	//将用户输入复制到userInput域
	private CardData copyUserInput(CardData card)
	{
		if(card.dataField!=null)
		{
			// The card field points to the same array as dataField, not a copy. Changing one
			// changes the other. The same holds for the copy methods below.
			card.userInput=card.dataField;
			log.debug("用户输入"+HexUtil.toHexString(card.userInput, 0, card.userInput.length));
		}
		return card;
	}
	//将用户输入的卡号复制到卡号
	public CardData copyCardNo(CardData card)
	{
		if(card.dataField!=null)
		{
			card.inputCardNo=card.dataField;
			log.debug("card no="+HexUtil.toHexString(card.inputCardNo, 0, card.inputCardNo.length));
		}
		return card;
	}
	//将用户输入的金额复制到金额域
	private CardData copyUserAmount(CardData card)
	{
		if(card.dataField!=null)
		{
			card.userAmount=card.dataField;
			log.debug("用户输入金额"+HexUtil.toHexString(card.userAmount, 0, card.userAmount.length));
		}
		return card;
	}
	//将返回的mac复制到mac域
	public CardData copyReturnedMac(CardData card)
	{
		if(card.dataField!=null)
		{
			card.mac=card.dataField;
			log.debug("返回的MAC:"+HexUtil.toHexString(card.mac, 0, card.mac.length));
		}
		return card;
	}
	//将返回的dataenc复制到dataenc域
	public CardData copyDataEnc(CardData card)
	{
		if(card.dataField!=null)
		{
			card.dataEnc=card.dataField;
			log.debug("返回的DataEnc:"+HexUtil.toHexString(card.dataEnc, 0, card.dataEnc.length));
		}
		return card;
	}
	//将返回的随机数复制到返回的对象中
	public CardData applyRandom(CardData card,byte[] random)
	{
		// A null random returns null rather than the card, so callers must check the result. A
		// non-null value is copied into a new array.
		if(random==null)
			card=null;
		else
		{
			card.random=new byte[random.length];
			System.arraycopy(random, 0, card.random, 0, random.length);
			log.debug("返回随机数："+HexUtil.toHexString(card.random, 0, card.random.length));
		}
		return card;
	}
	//用于MAC校验的密钥
	private byte[] key;
	/**
	 * Replaces the key used by later parseMessage calls; passing null turns off MAC checking.
	 */
	public void setKey(byte[] key)
	{
		this.key=key;
	}
	
	//无密钥时不校验；MAC为末4字节，参与计算的数据从第2字节起至MAC之前2字节
	private boolean verifyMac(byte[] src, byte[] key) {
		if (null == key) {
			return true;
		}
		byte[] mac = new byte[4];
		// E.g. for a 20-byte frame the MAC is bytes 16 to 19 and the MAC is calculated over bytes
		// 2 to 15. The two length bytes at the start are left out.
		System.arraycopy(src, src.length - 4, mac, 0, 4);
		
		src = Arrays.copyOfRange(src, 2, src.length-4);

		try {
			byte[] result = MacUtil.calculateMac(src, key);

			return Arrays.equals(mac, result);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public CardData parseMessage(byte[] data)
	{
		// Builds a new CardData from the frame header. Frame layout: a two-byte length, the type
		// at offset 2, the response code at 3 and 4, the status at 5, a two-byte data length at 6
		// and 7, and the data from offset 8.
		CardData card=new CardData();
		card.type=getType(data);
		card.responseCode=extractCode(data);					
		card.statusCode=getCode(data);
		card.dataField=extractDataField(data);
		card.checksum=extractChecksum(data);
		String msgType =HexUtil.bytesToHex(card.responseCode);

		// A MAC mismatch replaces the status with 0xFE, except for response code 0x02 0x00, which
		// keeps its status whether or not the MAC matches.
		if(!verifyMac(data, key) &&!msgType.equals("0200")){
			log.debug("校验不对返回 FE");
			card.statusCode = (byte)0xFE;
		}
		return card;	
	}
	//取数据域，长度在第6、7字节
	private byte[] extractDataField(byte[] data)
	{
		// E.g. bytes 0x00 0x12 give 18 data bytes from offset 8, which needs a frame of at least
		// 26 bytes. A zero length or a frame that is too short gives null.
		int length=HexUtil.toUnsignedInt(data[6])*256+HexUtil.toUnsignedInt(data[7]);
		byte[] field=null;
		if(length!=0 && 8+length<=data.length)
		{
			field=new byte[length];
			System.arraycopy(data, 8, field, 0, length);
		}
		return field;
	}
	private byte[] extractChecksum(byte[] data)
	{
		byte[] checksum = null;
		if(key!=null)
		{
			int length;
			// The frame length comes from bytes 0 and 1. The 4 checksum bytes start at length-2,
			// so a length of 30 takes bytes 28 to 31 and needs a 32-byte frame.
			length=HexUtil.toUnsignedInt(data[0])*256+HexUtil.toUnsignedInt(data[1]);
			
			if(length>=2 && length+2<=data.length)
			{
				checksum=new byte[4];
				System.arraycopy(data, length-2, checksum, 0, 4);
			}
		}
		return checksum;
	}
}
