/*
 * Encodes and decodes Base64 with the standard alphabet, '+', '/' and '=' padding. A static block
 * fills ENCODE_TABLE (index to character) and DECODE_TABLE (ASCII code to index, -1 otherwise)
 * before any call. encode maps each 3 bytes to 4 characters and pads a final 1- or 2-byte group.
 * decode strips whitespace, validates characters through isBase64Char and isPadding, and returns
 * null on malformed input rather than throwing.
 */
package app.pay.sdk.util.crypto;

public final class Base64Codec
{
    // 每3个8-bit字节组成一个24-bit块
    // 这个24-bit块由4个6-bit的Base64 index组成
    // 每6-bit数字用来在ENCODE_TABLE数组中寻址字符

    // 编码表， 用来查找base64的index值
    public static final char[] ENCODE_TABLE = new char[64];
    // 解码表，用来查找给定字符的index值
    public static final byte[] DECODE_TABLE  = new byte[128];
    static
    {
        // DECODE_TABLE entries start at -1, so isBase64Char rejects any ASCII code not set here,
        // including '='.
        int i, j;
        // 设置解码字符集
        for( i = 0; i < DECODE_TABLE.length; i++ ) DECODE_TABLE[ i ] = (byte)-1;
        i = 'Z'; while( i >= 'A' ) { DECODE_TABLE[ i ] = (byte)(i-'A'   ); i--; }
        i = 'z'; while( i >= 'a' ) { DECODE_TABLE[ i ] = (byte)(i-'a'+26); i--; }
        i = '9'; while( i >= '0' ) { DECODE_TABLE[ i ] = (byte)(i-'0'+52); i--; }
        DECODE_TABLE[ '+' ] = 62;
        DECODE_TABLE[ '/' ] = 63;
        // 0-25,A-Z	;26-51,a-z;52-61,0-9;
        // 设置编码字符集
        for( i = 0 ; i <= 25; i++ ) ENCODE_TABLE[ i ]        = (char)('A'+i   );
        for( i = 26, j = 0; i <= 51; i++, j++ ) ENCODE_TABLE[ i ] = (char)('a'+j   );
        for( i = 52, j = 0; i <= 61; i++, j++ ) ENCODE_TABLE[ i ] = (char)('0'+j   );
        ENCODE_TABLE[ 62 ] = '+';
        ENCODE_TABLE[ 63 ] = '/';
    }

    /**
     * 去除空白字符，返回剩余字符数
     */
    public static int stripWhitespace( char[] data )
    {
        // Compacts in place: non-whitespace chars move to the front and their count is returned,
        // while later entries keep stale values. For " a b" the array becomes "ab b" and 2 is
        // returned.
        if( data == null ) return 0;
        int bytes = data.length;
        int index = 0;
        int i = 0;
        while( i < bytes )    {
            if( ! isWhitespace( data[ i ] ) ) data[ index ++ ] = data[ i ];
            i++;
        }
        return index;
    }

    /**
     * 返回解码后的数据字节数组
     */
    public static byte[] decode( String string ){
        if( string == null ) return null;
        char[] data = string.toCharArray();
        int  len = stripWhitespace(data);

        // After whitespace is removed the length must be a multiple of 4, so "TQ=" gives null.
        // Empty or all-whitespace input gives an empty array.
        if ( len % 4 != 0 )  return null;
        //分组数量
        int numberQuadruple = (len / 4);
        if ( numberQuadruple == 0 ) return new byte[0];
        byte dataByte[] = new byte[numberQuadruple*3];

        char ch0, ch1, ch2, ch3;
        byte b0, b1, b2, b3;
        //数据处理
        int destCounter = 0, sourceCounter = 0;
        /*处理除最后一组外的各组*/
        for( int i=0; i<numberQuadruple-1; i++ ) {
            ch0 = data[sourceCounter++];
            ch1 = data[sourceCounter++];
            ch2 = data[sourceCounter++];
            ch3 = data[sourceCounter++];
            // '=' is not a Base64 char here, so padding in any group but the last makes the result
            // null.
            if ( !isBase64Char(ch0) || !isBase64Char(ch1) || !isBase64Char(ch2) || !isBase64Char(ch3) )
                return null;    //返回非法类型

            //映射得到输入数据的字节值
            b0 = DECODE_TABLE[ch0];
            b1 = DECODE_TABLE[ch1];
            b2 = DECODE_TABLE[ch2];
            b3 = DECODE_TABLE[ch3];
            //组装解码数据，4个字符解码为3个字节
            dataByte[destCounter++] = (byte) (b0 << 2 | b1 >> 4);
            // b2 >> 2 & 0xf parses as (b2 >> 2) & 0xf. Example: "TWFu" gives indexes 19, 22, 5,
            // 46. That yields 19<<2|22>>4 = 77, then 6<<4|1 = 97, then 5<<6|46 = 366, which casts
            // to 110: "Man".
            dataByte[destCounter++] = (byte) ((b1 & 0xf) << 4 | b2 >> 2 & 0xf);
            dataByte[destCounter++] = (byte) (b2 << 6 | b3);
        }
        //处理最后一组
        ch0 = data[sourceCounter++];
        ch1 = data[sourceCounter++];

        if( !isBase64Char(ch0) || !isBase64Char(ch1) )  return null;
        //映射得到输入数据的字节值
        b0 = DECODE_TABLE[ch0];
        b1 = DECODE_TABLE[ch1];

        ch2 = data[sourceCounter++];
        ch3 = data[sourceCounter++];
        //处理最后一组,有几种情况（正常+占位符）
        if( isBase64Char(ch2) && isBase64Char(ch3) )
        {
            //映射得到输入数据的字节值
            b2 = DECODE_TABLE[ch2];
            b3 = DECODE_TABLE[ch3];

            //组装解码数据，4个字符解码为3个字节
            dataByte[destCounter++] = (byte) (b0 << 2 | b1 >> 4);
            dataByte[destCounter++] = (byte) ((b1 & 0xf) << 4 | b2 >> 2 & 0xf);
            dataByte[destCounter++] = (byte) (b3 | b2 << 6);

            return dataByte;
        }

        // Two '=' mean one output byte, and b1's low 4 bits must be zero. "TQ==" gives indexes 19
        // and 16; 16&0xf is 0, and 19<<2|16>>4 = 77, a single 'M'.
        if( isPadding(ch2) && isPadding(ch3) )    {
            if( (b1 & 0xf) != 0 )   return null;  //b1的低4位必须为0
            //最后一组只剩一个字节
            byte []tDataByte = new byte[dataByte.length-2];
            System.arraycopy(dataByte, 0, tDataByte, 0, tDataByte.length);
            tDataByte[destCounter] = (byte)(b0 << 2 | b1 >> 4);  //解码处理
            return tDataByte;
        }
        else if( !isPadding( ch2 ) && isPadding( ch3 ) )    {
            // One '=' means two output bytes, so b2's low 2 bits carry nothing and must be zero.
            b2 = DECODE_TABLE[ ch2 ];
            /*
             * b2的低2位必须为0，最后一组只剩两个字节
             */
            if( ( b2 & 3 ) != 0 ) return null;

            byte []tDataByte = new byte[dataByte.length-1];
            System.arraycopy(dataByte, 0, tDataByte, 0, tDataByte.length);
            tDataByte[destCounter] = (byte)(b0 << 2 | b1 >> 4);
            tDataByte[destCounter+1] = (byte)( ( b1 & 0xf ) << 4 | ( b2 >> 2 & 0xf ) );
            dataByte = tDataByte;
        }
        else  return null;  //剩余情况直接返回null

        return dataByte;
    }

    /**
     * 字节数组编码
     */
    public static String encode( byte []data ) {
        if( data == null ) return null;
        // Output is 4 characters per started 3-byte group. For example, 5 bytes are 40 bits: one
        // full group plus a 16-bit remainder, so 8 characters.
        int numBits = data.length * 8;
        if( numBits == 0 ) return "";
        int remainder = numBits % 24;
        //分割的结果
        int numberCompleteQuadruple = (numBits / 24);
        //根据分割结果，可能会空余8或16个比特位
        int byteNumber = (remainder !=0 ? numberCompleteQuadruple+1 : numberCompleteQuadruple);
        //至此，byteNumber为输出的4字符组数
        char encodedData[] = new char[byteNumber*4];

        byte k, l, b1, b2, b3;

        int encodedIndex = 0;
        int dataIndex = 0;
        //处理完整的3字节分组
        for( int i = 0; i<numberCompleteQuadruple; i++ ) {
            //获取三个字节
            b1 = data[dataIndex++];
            b2 = data[dataIndex++];
            b3 = data[dataIndex++];

            l = (byte)( b2 & 0xf );
            k = (byte)( b1 & 0x3 );

            // A negative byte sign-extends on >>, and the XOR clears those copied bits so the
            // index stays in 0..63. For (byte)0xFF, -1>>2 is -1, and ^0xc0 leaves 0x3F, 63.
            byte val1 = ( (b1 & 0x80) == 0) ? (byte)(b1 >> 2) : (byte)((b1)>>2 ^ 0xc0 );
            byte val2 = ( (b2 & 0x80) == 0) ? (byte)(b2 >> 4) : (byte)((b2)>>4 ^ 0xf0 );
            byte val3 = ( (b3 & 0x80) == 0) ? (byte)(b3 >> 6) : (byte)((b3)>>6 ^ 0xfc );

            //将得到数据分为四份，并定位到相应Base64字符表上
            encodedData[encodedIndex++] = ENCODE_TABLE[val1];  //->第一个字符
            // & binds tighter than |, so this puts b1's low 2 bits above b2's high 4. "Man" gives
            // 6|16 = 22 here and encodes to "TWFu".
            encodedData[encodedIndex++] = ENCODE_TABLE[ val2 | (k << 4 ) & 0x30 ];
            encodedData[encodedIndex++] = ENCODE_TABLE[ val3 | (l << 2 ) & 0x3c ];
            encodedData[encodedIndex++] = ENCODE_TABLE[ (b3) & 0x3f ];
        }
        //处理剩余bit不足24的部分
        if( remainder == 8 )
        {
            // A lone final byte yields two characters and two '=', with its low 2 bits at the top
            // of the second index. 'M' (77) gives 19 and 1<<4 = 16: "TQ==".
            b1 = data[dataIndex++];
            k = (byte)( b1 & 3 );
            byte val1 = ( (b1 & 0x80 ) == 0) ? (byte)(b1 >> 2) : (byte)((b1)>>2 ^ 0xc0 );
            encodedData[encodedIndex++] = ENCODE_TABLE[ val1 ];
            encodedData[encodedIndex++] = ENCODE_TABLE[ k << 4 ];  //b1剩余的低2位
            encodedData[encodedIndex++] = PADDING;
            encodedData[encodedIndex++] = PADDING;
        }
        else if( remainder == 16 )
        {
            // Two final bytes yield three characters and one '='. The third index is b2's low 4
            // bits shifted left by 2, so its low 2 bits are zero, as decode requires.
            b1 = data[ dataIndex++ ];
            b2 = data[ dataIndex++ ];
            //保存b2的低4位和b1的低2位
            l =  (byte)(b2 & 0xf );
            k = (byte)(b1 & 3);
            byte val1 = ( (b1 & 0x80 ) == 0) ? (byte)(b1 >> 2) : (byte)((b1)>>2 ^ 0xc0 );
            byte val2 = ((b2 & 0x80) == 0) ? (byte)(b2 >> 4) : (byte)((b2)>>4 ^ 0xf0);
            encodedData[encodedIndex++] = ENCODE_TABLE[ val1 ];
            //b1的低2位与b2的高4位组成第二个字符
            encodedData[encodedIndex++] = ENCODE_TABLE[val2 | ( k << 4 ) ];
            encodedData[encodedIndex++] = ENCODE_TABLE[ ( l << 2 ) ];
            encodedData[encodedIndex++] = PADDING;     //最后占位符
        }

        return new String( encodedData );
    }



    private static final char PADDING = '=';  //占位符

    /*字符数据合法性判断*/
    public static boolean isBase64Char( char ch ){
        // The ch < 128 test keeps the lookup inside DECODE_TABLE, so non-ASCII chars give false
        // instead of an index error.
        return ( ( ch < 128 ) && ( DECODE_TABLE[ ch ] !=-1 ) );
    }

    public static boolean isWhitespace( char ch )   {
        return (ch == ' ' || ch=='\r' || ch=='\n' || ch=='\t' );
    }

    public static boolean isPadding( char ch ) {
        return ( ch == PADDING );
    }

}
