package com.meldator.whoareyoulite;

public class CutString {
	/**
	 * Cuts temp to roughly cutsize UTF-8 bytes and appends cutstr. Returns "" for null input or on
	 * an encoding error, and temp unchanged if it already fits.
	 */
	public static String subStr(String temp, int cutsize, String cutstr)  {
		String subStr = "";
		if(temp == null) return subStr; // null이면 빈 문자열을 리턴
		    try {
		        byte[] bArray = temp.getBytes("UTF8");
		        if (bArray.length > cutsize) {
		        	int cutbyte = cutsize;
		        	double inbytetmp = 0;
		        	int inbyteBlock;
		        	for(inbyteBlock = 0 ; inbyteBlock < cutbyte ; inbyteBlock++ ) // cutsize 만큼 하나블럭씩 증가하며 루핑
		        	{
		        		// A negative byte marks a non-ASCII character. The loop steps 3 bytes per
		        		// such character (2 here plus the loop's 1).
		        		if (bArray[inbyteBlock]>127|bArray[inbyteBlock]<0) // 한글일때
		        		{
		        			// Stops before a multi-byte character that would be split at the
		        			// limit.
		        			if( inbyteBlock == cutbyte - 2 ) // 한글에서 절사되었을 경우
		        			break;
		        				// 블럭처리를 2개단위로 처리하고 1을 0.9을 더한 3을 단위로 판별한다.
					        	inbyteBlock += 2;
		        				inbytetmp += 0.9;
		        				
		        				// After five non-ASCII characters the accumulator reaches about
		        				// 4.5, and cutbyte grows by its rounded value.
		        				if(inbytetmp>=4.) // 누적값이 4 이상이면 자를 길이를 그만큼 늘린다.
		        				{
		        					cutbyte += Math.round(inbytetmp);
		        					inbytetmp = 0;
		        				}
		        		}
		        		if(cutbyte>=bArray.length) 
        					return temp;
		        	}
		        	byte[] cutstrInt = new byte[inbyteBlock]; //byte 배열 Object 생성 데이터 손실을 방지하기 위해 커팅된 문자값의 배열 객체를 생성한다.
		        	for(int m = 0 ; m < inbyteBlock ; m++) {
		        		cutstrInt[m] = bArray[m]; // 카피한다.
		        	}
		        	subStr = new String(cutstrInt, "UTF8"); // byte 배열을 문자열로 치환
		            subStr = subStr + cutstr;
		        } else {
		            subStr = temp;
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
        		System.out.println(e.getMessage());
		    }
		    return subStr;
     }
}
