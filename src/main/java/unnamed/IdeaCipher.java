/*
 * Decrypts hex text with an eight-round cipher on 64-bit blocks of four 16-bit words, mixing
 * addition modulo 65536, XOR and multiplication modulo 65537. setKey fixes a 16-character key.
 * decrypt parses the hex, and cryptData pads the bytes and splits them into 8-byte blocks. Each
 * block gets a 52-word schedule from expandKey, inverted by invertKey, before cipherRounds runs.
 * Every block uses the same key, independently of the others.
 */
package unnamed;

public final class IdeaCipher
{
	
	/**
	 * Pads with '0' or truncates to 16 characters, e.g. "abc" gains thirteen zeros; it must run
	 * before decrypt.
	 */
	public final byte[] setKey(String s)
	{
		int i;
		if((i = s.length()) < 16)
		{
			for(int j = 0; j < 16 - i; j++) {
				s = s.concat("0");
			}
		} else{
			s = s.substring(0, 16);
		}
		key = s.getBytes();
		return key;
	}

	/**
	 * Drops the last six characters; bad hex, an unset key or a shorter result is caught and gives
	 * an empty string.
	 */
	public final String decrypt(String s)
	{
		String s1 = "";
		try
		{
			byte abyte3[] = hexToBytes(s.getBytes());
			byte abyte5[] = cryptData(key, abyte3, false);
			String s2 = new String(abyte5);
			s1 = s2.substring(0, s2.length() - 6);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		return s1;
	}

	
	/**
	 * @param bytes_key      长度为16字节
	 * @param bytes_data     长度为8字节
	 * @param nosd           true 使用加密密钥计划，false 使用解密密钥计划
	 * @return               长度为8字节，加密或解密后的序列
	 */
	private byte[] cryptBlock(byte bytes_key[], byte bytes_data[], boolean nosd)
	{//长度为8字节
		byte abyte1[] = new byte[8];
		
		//生成密钥计划
		int key[] = selectSchedule(nosd, bytes_key);
		cipherRounds(key, bytes_data, abyte1);
		
		return abyte1;
	}

	private static int readWord(byte abyte0[],int p)
	{
		return (0xff00 & (abyte0[p] << 8)) + (abyte0[p + 1] & 0xff);
	}
	
	private static void writeWord(int i,byte outdata[],int p)
	{
		int tmp = i >>> 8;
		//取低8位
		outdata[p] = (byte)tmp;
		outdata[p + 1] = (byte)i;
	}
	
	private static int mulMod(int a,int b)
	{
		int tmp,res;
		// 0 stands for 65536, so a zero operand gives 65537 minus the other. Otherwise the result
		// is the low 16 bits minus the high ones, plus 1 when low is below high: 0x8000·0x8000
		// gives 0 - 0x4000 + 1, masked to 49153.
		if(a == 0)
			res = 65537 - b;
		else if(b == 0)
			res = 65537 - a;
		else
		{
			tmp = a * b;
			res = tmp & 0xffff;
			int i = tmp >>> 16;
			res = res - i + (res < i ? 1 : 0);
		}
		tmp = res;
		return res & 0xffff;
	}

	
	//参数: 密钥计划，密文，加密或解密后的序列
    private void cipherRounds(int key[],byte outdata[],byte indata[])
    {
        // Reads from outdata and writes to indata. Each round uses six subkeys and exchanges the
        // middle two words; the last four subkeys finish the block with that exchange undone.
        int num = 0;
        int ma = readWord(outdata, 0);
        int mb = readWord(outdata, 2);
        int mc = readWord(outdata, 4);
        int md = readWord(outdata, 6);
        for(int i = 0; i < 8; i++)
        {
            int i_out = mulMod(ma, key[num++]);
            int b_out = (mb + key[num++]) & 0xffff;
            int temp_b = b_out;
            int c_out = (mc + key[num++]) & 0xffff;
            int temp_c = c_out;
            int d_out = mulMod(md, key[num++]);
            int e_out = mulMod(i_out ^ c_out, key[num++]);
            int f_out = mulMod((e_out + (b_out ^ d_out)) & 0xffff,key[num++]);
            c_out = (e_out + f_out) & 0xffff;
            b_out = f_out;
            ma = i_out ^ b_out;
            md = d_out ^ c_out;
            mb = b_out ^ temp_c;
            mc = c_out ^ temp_b;
        }

        writeWord(mulMod(ma, key[num++]), indata, 0);
        writeWord(mc + key[num++], indata, 2);
        writeWord(mb + key[num++], indata, 4);
        writeWord(mulMod(md, key[num]), indata, 6);
    }
	
	
	/**
	 * 产生密钥计划
	 * @param bytes_key        //长度为16字节的bytes_key
	 * @return                 //长度为52个int元素的数组
	 */
	private int[] expandKey(byte bytes_key[])
	{
		int a[] = new int[52];
		if(bytes_key.length < 16)
		{
			//如果密钥不足16字节，则在前面补0到16字节
			byte abyte2[] = new byte[16];
			System.arraycopy(bytes_key, 0, abyte2, abyte2.length - bytes_key.length, bytes_key.length);
			bytes_key = abyte2;
		}

		for(int i = 0; i < 8; i++)
        a[i] = readWord(bytes_key, i * 2);

		//此for循环规律难以找到
		for(int j = 8; j < 52;)
		{
			if((j & 7) < 6)
            {
                a[j] = (0xffff & ((a[j - 7] & 127) << 9 | a[j - 6] >> 7));
                j++;
            } else
            if((j & 7) == 6)
            {
                a[j] = ((a[j - 7] & 127) << 9 | a[j - 14] >> 7) & 65535;
                j++;
            } else
            {
                a[j] = ((a[j - 15] & 127) << 9 | a[j - 14] >> 7) & 65535;
                j++;
            }
		}
		
		return a;
	}

	
	//求乘法逆元
	private static int mulInverse(int i)
	{
		// Extended Euclid modulo 65537 with coefficients kept in 16 bits; e.g. i = 2 exits at once
		// with (1 - 32768) & 0xFFFF = 32769, and 2·32769 ≡ 1.
		if(i < 2)
			return i;
		//求x mod n 的逆
		int j = 1;
		int k = 65537 / i;
		int l = 65537 % i;
		do
		{
			if(l == 1)
				break;
			int i1 = i / l;
			i %= l;
			j = j + k * i1 & 0xffff;
			if(i == 1)
				return j;
			int j1 = l / i;
			l %= i;
			k = k + j * j1 & 0xffff;
		} while(true);
		return (1 - k) & 0xFFFF;
	}

	
	//求加法逆元
	private static int addInverse(int i)
	{
		//减去i并且变为 0xffff 内的数
		return (0 - i) & 0xffff;
	}

	
	/**
	 * Fills from index 51 down: multiply subkeys become inverses, add subkeys become negatives and
	 * mixing subkeys are copied; the middle seven rounds store their two add inverses exchanged.
	 */
	private int[] invertKey(int key[])
	{
		int motion = 0;
		int a[] = new int[52];
		int i = 52;
		int j = mulInverse(key[motion++]);
		int k = addInverse(key[motion++]);
		int l = addInverse(key[motion++]);
		int i1 = mulInverse(key[motion++]);
		a[--i] = i1;
		a[--i] = l;
		a[--i] = k;
		a[--i] = j;
		//4至47
		for(int j1 = 1; j1 < 8; j1++)
		{
			int k1 = key[motion++];
			int l1 = key[motion++];
			a[--i] = l1;
			a[--i] = k1;
			j = mulInverse(key[motion++]);
			k = addInverse(key[motion++]);
			l = addInverse(key[motion++]);
			i1 = mulInverse(key[motion++]);
			a[--i] = i1;
			a[--i] = k;
			a[--i] = l;
			a[--i] = j;
		}
		//48至51
		int i2 = key[motion++];
		int j2 = key[motion++];
		a[--i] = j2;
		a[--i] = i2;
		j = mulInverse(key[motion++]);
		k = addInverse(key[motion++]);
		l = addInverse(key[motion++]);
		i1 = mulInverse(key[motion]);
		a[--i] = i1;
		a[--i] = l;
		a[--i] = k;
		a[--i] = j;
		return a;
	}

	private int[] selectSchedule(boolean nosd, byte bytes_key[])
	{
		return nosd ? expandKey(bytes_key) : invertKey(expandKey(bytes_key));
	}

	//参数: 去掉向量的密文，分组字节数
	private static byte[] padData(byte in_data[], int block_size)
	{
		//长度
		int len = in_data.length;
		// Always adds 1 to block_size bytes that each hold the count, e.g. 5 bytes get three 3s
		// and 16 bytes get a block of eight 8s.
		int a = block_size - len % block_size;
		byte out_data[] = new byte[len + a];
		System.arraycopy(in_data, 0, out_data, 0, len);
		for(int i = len; i < out_data.length; i++)
			out_data[i] = (byte)a;

		return out_data;
	}

	//参数: 真正的bytes_key，去掉向量的密文，是否为加密
    private byte[] cryptData(byte bytes_key[],byte in_data[],boolean flag)
    {
        // A 16-byte key gains sixteen 16s here, but only its first 16 bytes are copied for each
        // block.
        byte bytes_key2[] = padData(bytes_key, 16);
        byte padded_data[] = padData(in_data, 8);
        int block_size = padded_data.length / 8;
        byte result[] = new byte[padded_data.length];
        //分为block_size 组
        for(int i = 0; i < block_size; i++)
        {
            byte block_key[] = new byte[16];
            byte block_data[] = new byte[8];
            //刚开始为key[i]
            System.arraycopy(bytes_key2, 0, block_key, 0, 16);
            //刚开始为data[i]
            System.arraycopy(padded_data, i * 8, block_data, 0, 8);
            //加密或解密8字节，参数: 密钥，密文，是否为加密
            byte a[] = cryptBlock(block_key, block_data, flag);
            //把 a 拷至result
            System.arraycopy(a, 0, result, i * 8, 8);
        }

        return result;
    }

	/**
	 * Each ASCII digit pair becomes one byte, e.g. "ff" gives 255, stored as -1; non-hex digits
	 * throw NumberFormatException.
	 */
	private static byte[] hexToBytes(byte inData[])throws IllegalArgumentException
	{
		if(inData.length % 2 != 0)
			throw new IllegalArgumentException("Length Not Double Num");
		byte outData[] = new byte[inData.length / 2];
		for(int i = 0; i < inData.length; i += 2)
		{
			String tmp = new String(inData, i, 2);
			outData[i / 2] = (byte)Integer.parseInt(tmp, 16);
		}

		return outData;
	}

	private byte key[];
}
