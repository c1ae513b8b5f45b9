package itm.nr.search;

import itm.nr.invert.$10;
import itm.nr.util.$104;
import itm.nr.util.$270;
import itm.nr.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Combines the records of two index files and writes the
 * result to an output file.
 */
public
class IndexMerger 
	implements $10
{
    public static final int MAX_RECORDS = 100000;

    private String path1 = null;
    private String path2 = null;
    private String scratchPath;

    private RandomAccessFile input1;
    private RandomAccessFile input2;
    private long offsets[][] = new long[2][MAX_RECORDS];
    private int recordCount;

    public RandomAccessFile output;

    public 
	IndexMerger(String leftPath
		    , int leftOffset
		    , String rightPath
		    , int rightOffset
		    , String outputPath
        )
        throws IOException
    {
	output = new RandomAccessFile(outputPath, "rw");
	    
	if(leftPath == null) {
	    path1 = createTempFile();
	} else {
	    path1 = leftPath;
	}
	input1 = new RandomAccessFile(path1, "r");
                    
	if(rightPath == null) {
	    path2 = createTempFile();
	} else {
	    path2 = rightPath;
	}
	input2 = new RandomAccessFile(path2, "r");
    
	input1.seek(leftOffset);
	input2.seek(rightOffset);
	    
	// So see to it that no nodes get offset 0
	output.writeChar('\u0020');
        recordCount = -1;
    }

    
    public
	IndexMerger(String leftPath
		    , int leftOffset
		    , String outputPath)
        throws IOException
    {
        path1 = null;
        path2 = null;
        input1 = new RandomAccessFile(leftPath, "r");
        output = new RandomAccessFile(outputPath, "rw");
        input1.seek(leftOffset);
    }

    
    public
	IndexMerger() {

	path1 = null;
	path2 = null;
    }
	

    protected boolean isBranchNode(itm.nr.invert.$55 n) {
        if((n.$859() & 0x10) == 0) {
            return false;
        }
        return true;
    }


    protected boolean isLeafOnly(itm.nr.invert.$55 n) {
        if((n.$1264 & 0x20) == 0) {
            return false;
        }
        return true;
    }


    protected boolean isSpecial(itm.nr.invert.$55 n) {
        if((n.$860() & 0x40) == 0) {
            return false;
        }
        return true;
    }


    protected boolean isEmpty(itm.nr.invert.$55 n) {
        boolean answer;

        answer = isLeafOnly(n) || n.$862() != 0;

        if(answer) {
            return false;
        } else {
            return true;
        }
    }


    protected void skipRecord(itm.nr.invert.$55 n, RandomAccessFile f)
    throws IOException
    {
        if(!isLeafOnly(n)) {
            f.skipBytes(n.$868());
        }
    }


    protected void skipBranches(int count, RandomAccessFile input)
	throws IOException,
	       $283
    {

        itm.nr.invert.$55 r = new itm.nr.invert.$55();

        for(int i = 0; i < count; i++) {
            r.$867(input);
		
            if((r.$1264 & 0x20) != 0
	       || (r.$860() & 0x40) != 0) {
                // nothing to skip
            }
            else if((r.$860() & 0x10) != 0) {
                input.skipBytes(r.$868());
            } else {
		Log.
		    log(this.getClass().getName()
			, "skipBranches: "
			+ "missing compressed integer"
                        , 1);
		throw new $283();
            }
        }
    }


    protected void 
	copyRecord(RandomAccessFile src
			, RandomAccessFile dst)
	throws IOException
    {
        itm.nr.invert.$240 r = new itm.nr.invert.$55();
        long pos1;
        long pos2;
        byte buf[];
        
	pos1 = src.getFilePointer();
        r.$867(src);
        pos2 = src.getFilePointer() - pos1 + r.$868();
        src.seek(pos1);
        buf = new byte[(int) pos2];
        src.read(buf);
        recordCount++;
        offsets[0][recordCount] = dst.getFilePointer();
        dst.write(buf);
        offsets[1][recordCount] = dst.getFilePointer();
    }

    
    protected int 
	storeRecord(itm.nr.invert.$55 r
		    , RandomAccessFile f
		    , int i)
        throws IOException
    {
        int l;

        offsets[0][i] = f.getFilePointer();
        r.$861();
        l = r.$872(f);
        offsets[1][i] = f.getFilePointer();
        return l;
    }


    /**
     * Collapses a node into a leaf that only holds its total count.
     */
    protected void compactRecord(itm.nr.invert.$55 node)
    {
	int oldFlags = node.$860();
	int count = 0;

	if ((oldFlags & 0x20) == 0) {
	    for (int i = 0; i < 32; i++) {
		if (node.$1266[i] == 0) continue;

		for (int j = 0; j < 8; j++)
		    if ((node.$1266[i] >>> j & 1) == 0) 
			continue;
		    else
			count += node.$1269[8 * i + j];
            }
	} else {
	    count = node.$1268;
	}

	int singleBranch = node.$1263 & 0x10;

	node.$864();
	node.$873((byte) (oldFlags | 0xA0));

	node.$1264 &= ~0x10;
        node.$1264 &= ~0x40;
	node.$1263
	    |= (byte) (2 | singleBranch);

	// this is where we actually store the count of postings.
	node.$1268 = count;
    }


    protected short countBranch(itm.nr.invert.$55 node
				, short left
				, short right) {
	short amount = 0;

	if((node.$1264
	    & (0x20 | 0x40))
	   != 0) return 0;

	if (left != -1) {
	    if (node.$871(left)) {
		amount--;
	    }
	} else {
	    left = (short) 0;
	}

	if (right > 255) {
	    right = (short) 255;
	} else if (node.$871(right)) {
	    amount--;
	}


	return (short) (node.$869(left, right) + amount);
    }
	

    public String exportOutput()
	throws IOException
    {
        String dstPath = $104.$290();
	byte ba[];
	
	RandomAccessFile tempRaf = null;
	try {
	    tempRaf = new RandomAccessFile(dstPath, "rw");
	    int i;
	    for (i = 0; i <= recordCount; i++) {
		if (offsets[0][i] > 0L) {
		    output.seek(offsets[0][i]);
		    ba = new byte[(int) (offsets[1][i]
					- offsets[0][i])];
		    output.read(ba);
		    tempRaf.write(ba);
		}
	    }
	} finally {
	    if (tempRaf != null) tempRaf.close();
	}
	return dstPath;
    }


    public String createTempFile()
        throws IOException
    {
        String tempPath = $104.$290();
	RandomAccessFile tempRaf = null;

	// Creates a new temporary file holding a single zero byte.
	try {
	    tempRaf = new RandomAccessFile(tempPath, "rw");
	    tempRaf.writeBytes("\u0000");
	} finally {
	    if (tempRaf != null) tempRaf.close();
	}
	return tempPath;
    }


    /**
     * Copies the next record of the left input to the output.
     */
    public void copyNext() 
	throws IOException
    {
	itm.nr.invert.$240 existingBranch = new itm.nr.invert.$55();
	existingBranch.$867(input1);
	
	existingBranch.$872(output);
	if ((existingBranch.$1264
             & 0x10) != 0) {
	    byte ba[] = new byte[existingBranch.$868()];
	    input1.read(ba);
	    output.write(ba);		    
	}
    }


    /**
     * Combines the next records of both inputs into the output,
     * descending letter by letter; at depth 4 the subtrees are
     * written as single merged records.
     */
    public boolean 
	mergeLevel(int currentDepth)
	throws IOException
	, $283
    {
	// left Operand
	itm.nr.invert.$55 la = new itm.nr.invert.$55();
	// right Operand
	itm.nr.invert.$55 lc = new itm.nr.invert.$55();
	// result
	itm.nr.invert.$55 iv = new itm.nr.invert.$55();
        
	boolean answer;
	int recordIndex;
        
 	recordCount++;
 	recordIndex = recordCount;

	iv.$1267 = output.getFilePointer();
	
	la.$867(input1);
	lc.$867(input2);

	iv.$143(la, lc);

	if (isEmpty(iv)) {
	    skipRecord(la, input1);
	    skipRecord(lc, input2);
	} else if (isBranchNode(iv)
		   || isLeafOnly(iv)
		   || isSpecial(iv)) {
	    	    
	    if (isBranchNode(iv)) {
		if ((iv.$1264 & 0x20) == 0) {
		    compactRecord(iv);
		    skipRecord(la, input1);
		    skipRecord(lc, input2);
		} else {
		    if ((la.$1264 & 0x20) == 0)
			skipRecord(la, input1);
		    if ((lc.$1264 & 0x20) == 0)
			skipRecord(lc, input2);
		}
	    }

	} else {
	    short leftLetter = -1;
	    short letter;
	    short speciality;
		
	    // iv is guaranteed not to be empty
		
	    while ((letter = iv.$876(leftLetter))
		   != -1) {
		speciality = countBranch(la
					 , leftLetter
					 , letter);
		if (speciality != 0) {
		    skipBranches(speciality
				 , input1);
		}

		speciality = countBranch(lc
					 , leftLetter
					 , letter);
		if (speciality != 0) {
		    skipBranches(speciality
				 , input2);
		}

		leftLetter = letter;
		if (currentDepth == 4) {
		    writeMerged(la
				, lc
				, true);
		} else if (! mergeLevel(currentDepth + 1)) {
		    // empty subtree: drop the letter from the result
		    iv.$856(leftLetter);
		}
	    }

	    speciality = (short) 
		(la.$869(leftLetter
                              , (short) 255)
		 - 1);
	    if (speciality != 0) {
		skipBranches(speciality
			     , input1);
	    }
			    
	    speciality = (short) 
		(lc.$869(leftLetter
                              , (short) 255)
		 - 1);
	    if (speciality != 0) {
		skipBranches(speciality
			     , input2);
	    }
	}
	    
	answer = ! isEmpty(iv);

	if(answer) {
	    iv.$1267
                = output.getFilePointer()
                - iv.$1267;
	    storeRecord(iv
			, output
			, recordIndex);
	}

	return answer;
    }


    private void writeMerged(itm.nr.invert.$55 left
			     , itm.nr.invert.$55 right
			     , boolean majikHasToBeDone)
	throws IOException
    {
        itm.nr.invert.$55 dest = new itm.nr.invert.$55();
	dest.$873((byte) 0xA0);
	dest.$863((byte) 0x12);

	dest.$1268 = itm.nr.invert.$55
                    .$142(left.$137(input1)
                          , right.$137(input2));
	storeRecord(dest
		    , output
		    , ++recordCount);
    }



    /**
     * Writes the union of the next records of both inputs.
     * Letters present in only one input are copied from that input.
     */
    public boolean
	mergeUnion()
	throws IOException
	, $283
    {
        itm.nr.invert.$55 la = new itm.nr.invert.$55();
	itm.nr.invert.$55 lc = new itm.nr.invert.$55();
	itm.nr.invert.$55 iv = new itm.nr.invert.$55();
        
	boolean answer;
	int recordIndex;
        
 	recordCount++;
 	recordIndex = recordCount;

	iv.$1267 = output.getFilePointer();
	    
	la.$867(input1);
	lc.$867(input2);

	iv.$132(la, lc);
                
	if (isEmpty(iv)) {
	    skipRecord(la, input1);
	    skipRecord(lc, input2);
	} else if (isBranchNode(iv)
		   || isLeafOnly(iv)
		   || isSpecial(iv)) {

	    if (isBranchNode(iv)) {
		compactRecord(iv);
		if (! isLeafOnly(iv)) {
		    skipRecord(la, input1);
		    skipRecord(lc, input2);
		} else {
		    if ((la.$1264 & 0x20) == 0)
			skipRecord(la, input1);
		    if ((lc.$1264 & 0x20) == 0)
			skipRecord(lc, input2);
		}
	    }
	}

        else {
	    short ch;
            short lastPlace1 = (short) -1;
                
	    while ((ch = iv.$876(lastPlace1))
		   != -1) {
		lastPlace1 = ch;

		if (la.$871(ch)
		    && lc.$871(ch)) {
		    if (! mergeUnion()) {
			Log.
			    log(this.getClass().getName()
				, "Impossible? booleanOR failed!"
				, 1);
			throw new $283();
		    }
		} else {
		    if (la.$871(ch)) {
			copyRecord(input1, output);
		    } else {
			copyRecord(input2, output);
		    }
		}
	    }
	}

	answer = ! isEmpty(iv);

	if(answer) {
	    iv.$1267
                = output.getFilePointer()
                - iv.$1267;
	    storeRecord(iv
			, output
			, recordIndex);
	}

	return answer;
    }


    /**
     * Writes the intersection of the next records of both inputs,
     * skipping the branches that only one input has.
     */
    public boolean
        mergeIntersect()
        throws IOException
	, $283
    {
	itm.nr.invert.$55 la = new itm.nr.invert.$55();
	itm.nr.invert.$55 lc = new itm.nr.invert.$55();
	itm.nr.invert.$55 iv = new itm.nr.invert.$55();
	    
	boolean answer;
	int recordIndex;
        
 	recordCount++;
 	recordIndex = recordCount;
            
	iv.$1267 = output.getFilePointer();
                
	la.$867(input1);
	lc.$867(input2);
                
	iv.$143(la, lc);
                
	if (isEmpty(iv)) {
	    skipRecord(la, input1);
	    skipRecord(lc, input2);
       
	} else if (isLeafOnly(iv)
		   || isSpecial(iv)) {
	    // leaf and special nodes are written as they are
	} else {
	    short leftLetter = -1;
	    short letter;
	    short speciality;
		
	    // iv is guaranteed not to be empty
		
	    while ((letter = iv.$876(leftLetter))
		   != -1) {
	    
		speciality = countBranch(la
					 , leftLetter
					 , letter);
		if (speciality != 0) {
		    skipBranches(speciality
				 , input1);
		}

		speciality = countBranch(lc
					 , leftLetter
					 , letter);
		if (speciality != 0) {
		    skipBranches(speciality
				 , input2);
		}

		leftLetter = letter;
		if (! mergeIntersect()) {
		    // empty subtree: drop the letter from the result
		    iv.$856(leftLetter);
		    
		} 
	    }

	    speciality = (short) 
		(la.$869(leftLetter
                              , (short) 255)
		 - 1);
	    if (speciality != 0) {
		skipBranches(speciality
			     , input1);
	    }
			    
	    speciality = (short) 
		(lc.$869(leftLetter
                              , (short) 255)
		 - 1);
	    if (speciality != 0) {
		skipBranches(speciality
			     , input2);
	    }
	}

	answer = ! isEmpty(iv);

	if(answer) {
	    iv.$1267
		= output.getFilePointer()
		- iv.$1267;
	    storeRecord(iv
			, output
			, recordIndex);
	}

	return answer;
    }



    /**
     * Combines the next records of both inputs. Letters marked in the
     * second combined node are copied from the input that has them,
     * the others are merged recursively.
     * @return whether a record was written.
     */
    public boolean
	mergeDifference()
	throws IOException
    {
        itm.nr.invert.$55 la = new itm.nr.invert.$55();
        itm.nr.invert.$55 lc = new itm.nr.invert.$55();
        itm.nr.invert.$55 iv = new itm.nr.invert.$55();
        itm.nr.invert.$55 iw = new itm.nr.invert.$55();
        
	boolean answer = true;
	int recordIndex;
        
 	recordCount++;
 	recordIndex = recordCount;
            
	iv.$1267 = output.getFilePointer();
                
	la.$867(input1);
	lc.$867(input2);
                
	iv.$132(la, lc);
	iw.$139(la, lc);
                
	if (isEmpty(iv)) {
	    skipRecord(la, input1);
	    skipRecord(lc, input2);
                
	} else if (isBranchNode(iv)
		   || isLeafOnly(iv)
		   || isSpecial(iv)) {
                
	    if (isEmpty(iw)) {
		answer = false;
	    } else {
		answer = true;
		
	    }
                
	    if (isBranchNode(iv)) {
		answer = false;

		if ((iv.$1264 & 0x20) == 0) {
		    compactRecord(iv);
		    skipRecord(la, input1);
		    skipRecord(lc, input2);
		} else {
		    if ((la.$1264 & 0x20) == 0)
			skipRecord(la, input1);
		    if ((lc.$1264 & 0x20) == 0)
			skipRecord(lc, input2);
		}
	    }
	} else {
	    short leftLetter = -1;
	    short letter;
                
	    // iv is guaranteed not to be empty
                
	    while ((letter = iv.$876(leftLetter))
		   != -1) {

		leftLetter = letter;

		if (! iw.$871(leftLetter)) {
		    if (! mergeDifference()) {
			// empty subtree: drop the letter from the result
			iv.$856(leftLetter);
		    }
		} else if (la.$871(leftLetter)) {
		    copyRecord(input1
			       , output);
		} else {
		    copyRecord(input2
			       , output);
		}
	    }
	}
        
	if(answer) {
	    iv.$1267
		= output.getFilePointer()
		- iv.$1267;
	    storeRecord(iv
			, output
			, recordIndex);
	}
	    
	return answer;
    }


    /**
     * Writes the next record of the left input without the parts
     * that the right input also has.
     * @return whether a record was written.
     */
    public boolean mergeNegation()
	throws IOException, $283 {
	itm.nr.invert.$55 branch0x05;
	itm.nr.invert.$55 obis;
	itm.nr.invert.$55 osdf;
	itm.nr.invert.$55 difference;
	int recordIndex;

        branch0x05 = new itm.nr.invert.$55();
        obis = new itm.nr.invert.$55();
        difference = new itm.nr.invert.$55();

        recordCount++;
        recordIndex = recordCount;
                
	branch0x05.$867(input1);
	obis.$867(input2);

	// the result starts as a copy of the left operand
        osdf = new itm.nr.invert.$55(branch0x05);
	osdf.$1267 = output.getFilePointer();

        difference.$140(branch0x05, obis);

	if (isEmpty(osdf)) {
		
	    osdf = new itm.nr.invert.$55(difference);
	    skipRecord(branch0x05, input1);
	    skipRecord(obis, input2);
	} else if (isBranchNode(osdf)
		   || isLeafOnly(osdf)
		   || isSpecial(osdf)){
	    int size = osdf.$868();
	    
	    osdf = new itm.nr.invert.$55(difference);
            osdf.$1267 = size;

	    if(isBranchNode(osdf)) {
		if((branch0x05.$1264
                    & 0x20) == 0)
		    skipRecord(branch0x05, input1);

		if((obis.$1264
		    & 0x20) == 0)
		    skipRecord(obis, input2);
	    }
            
	} else {
	    short leftLetter = -1;
	    short letter;
	    short speciality;

	    while ((letter = osdf.$876(leftLetter))
		   != -1) {
		speciality = countBranch(branch0x05
					 , leftLetter
					 , letter);
		if (speciality != 0) {
		    skipBranches(speciality
				 , input1);
		}

		speciality = countBranch(obis
					 , leftLetter
					 , letter);
		if (speciality != 0) {
		    skipBranches(speciality
				 , input2);
		}

		leftLetter = letter;
		if (branch0x05.$871(leftLetter)
		    && obis.$871(leftLetter)) {
		    if (! mergeNegation()) {
			osdf.$856(leftLetter);
		    }
		} else {
		    copyRecord(input1, output);
		}
	    }

	    // skip what remains of the right operand
	    speciality = countBranch(obis
				     , leftLetter
				     , (short) 256);
	    if (speciality != 0) {
		skipBranches(speciality
			     , input2);
	    }

	    if ((branch0x05.$1263 & 8) != 0
		&& osdf.$862() < 256) {
		osdf.$1263 &= ~8;
	    }
	}
        
	boolean answer = ! isEmpty(osdf)
	    && (osdf.$1263
		& 0x10)
            == 0;
        
	if (answer) {
	    osdf.$1267
		= output.getFilePointer() - osdf.$1267;
	    storeRecord(osdf
			, output
			, recordIndex);
	} else {
	    answer = false;
	}

	return answer;
    }


    /**
     * Closes the files and deletes temporary input files.
     */
    public void close() throws java.io.IOException
    {
	if (input1 != null) input1.close();
	if (input2 != null) input2.close();
	if (output != null) output.close();
	if (path1 != null) {
	    File f = new File(path1);
	    // only temporary files are deleted
            if (f.getName().
		startsWith($270.$1012() + "/tmp")
		) {
		f.delete();
	    }
	}
	if (path2 != null) {
	    File f = new File(path2);
	    if (f.getName().
		startsWith($270.$1012() + "/tmp")
		) {
		f.delete();
	    }
	}
    }


} // end IndexMerger
