package itm.nr.search;

import itm.nr.invert.RecordMerger;
import itm.nr.util.CommonUtils;
import itm.nr.util.ServerProperties;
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
	implements RecordMerger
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
	

    protected boolean isBranchNode(itm.nr.invert.TrieRecord n) {
        if((n.getBranchFlags() & 0x10) == 0) {
            return false;
        }
        return true;
    }


    protected boolean isLeafOnly(itm.nr.invert.TrieRecord n) {
        if((n.flags & 0x20) == 0) {
            return false;
        }
        return true;
    }


    protected boolean isSpecial(itm.nr.invert.TrieRecord n) {
        if((n.getFlags() & 0x40) == 0) {
            return false;
        }
        return true;
    }


    protected boolean isEmpty(itm.nr.invert.TrieRecord n) {
        boolean answer;

        answer = isLeafOnly(n) || n.letterCount() != 0;

        if(answer) {
            return false;
        } else {
            return true;
        }
    }


    protected void skipRecord(itm.nr.invert.TrieRecord n, RandomAccessFile f)
    throws IOException
    {
        if(!isLeafOnly(n)) {
            f.skipBytes(n.getBodyLength());
        }
    }


    protected void skipBranches(int count, RandomAccessFile input)
	throws IOException,
	       SearchException
    {

        itm.nr.invert.TrieRecord r = new itm.nr.invert.TrieRecord();

        for(int i = 0; i < count; i++) {
            r.readHeader(input);
		
            if((r.flags & 0x20) != 0
	       || (r.getFlags() & 0x40) != 0) {
                // nothing to skip
            }
            else if((r.getFlags() & 0x10) != 0) {
                input.skipBytes(r.getBodyLength());
            } else {
		Log.
		    log(this.getClass().getName()
			, "skipBranches: "
			+ "missing compressed integer"
                        , 1);
		throw new SearchException();
            }
        }
    }


    protected void 
	copyRecord(RandomAccessFile src
			, RandomAccessFile dst)
	throws IOException
    {
        itm.nr.invert.IndexRecord r = new itm.nr.invert.TrieRecord();
        long pos1;
        long pos2;
        byte buf[];
        
	pos1 = src.getFilePointer();
        r.readHeader(src);
        pos2 = src.getFilePointer() - pos1 + r.getBodyLength();
        src.seek(pos1);
        buf = new byte[(int) pos2];
        src.read(buf);
        recordCount++;
        makeRoom(recordCount);
        offsets[0][recordCount] = dst.getFilePointer();
        dst.write(buf);
        offsets[1][recordCount] = dst.getFilePointer();
    }

    
    /**
     * Grows the offset table, MAX_RECORDS long at first, until index i fits.
     */
    private void makeRoom(int i)
    {
        if (i >= offsets[0].length) {
            offsets = new long[][] { java.util.Arrays.copyOf(offsets[0], 2 * i)
                                   , java.util.Arrays.copyOf(offsets[1], 2 * i) };
        }
    }


    protected int 
	storeRecord(itm.nr.invert.TrieRecord r
		    , RandomAccessFile f
		    , int i)
        throws IOException
    {
        int l;

        makeRoom(i);
        offsets[0][i] = f.getFilePointer();
        r.prepareWrite();
        l = r.writeHeader(f);
        offsets[1][i] = f.getFilePointer();
        return l;
    }


    /**
     * Collapses a node into a leaf that only holds its total count.
     */
    protected void compactRecord(itm.nr.invert.TrieRecord node)
    {
	int oldFlags = node.getFlags();
	int count = 0;

	if ((oldFlags & 0x20) == 0) {
	    for (int i = 0; i < 32; i++) {
		if (node.letterBitmap[i] == 0) continue;

		for (int j = 0; j < 8; j++)
		    if ((node.letterBitmap[i] >>> j & 1) == 0) 
			continue;
		    else
			count += node.letterCounts[8 * i + j];
            }
	} else {
	    count = node.count;
	}

	int singleBranch = node.extraFlags & 0x10;

	node.clear();
	node.setFlags((byte) (oldFlags | 0xA0));

	node.flags &= ~0x10;
        node.flags &= ~0x40;
	node.extraFlags
	    |= (byte) (2 | singleBranch);

	// this is where we actually store the count of postings.
	node.count = count;
    }


    protected short countBranch(itm.nr.invert.TrieRecord node
				, short left
				, short right) {
	short amount = 0;

	if((node.flags
	    & (0x20 | 0x40))
	   != 0) return 0;

	if (left != -1) {
	    if (node.hasLetter(left)) {
		amount--;
	    }
	} else {
	    left = (short) 0;
	}

	if (right > 255) {
	    right = (short) 255;
	} else if (node.hasLetter(right)) {
	    amount--;
	}


	return (short) (node.countLetters(left, right) + amount);
    }
	

    public String exportOutput()
	throws IOException
    {
        String dstPath = CommonUtils.newTempPath();
	byte ba[];
	
	RandomAccessFile tempRaf = null;
	try {
	    tempRaf = new RandomAccessFile(dstPath, "rw");
	    int i;
	    // the last index reserved may never have been stored
	    makeRoom(recordCount);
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
        String tempPath = CommonUtils.newTempPath();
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
	itm.nr.invert.IndexRecord existingBranch = new itm.nr.invert.TrieRecord();
	existingBranch.readHeader(input1);
	
	existingBranch.writeHeader(output);
	if ((existingBranch.flags
             & 0x10) != 0) {
	    byte ba[] = new byte[existingBranch.getBodyLength()];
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
	, SearchException
    {
	// left Operand
	itm.nr.invert.TrieRecord la = new itm.nr.invert.TrieRecord();
	// right Operand
	itm.nr.invert.TrieRecord lc = new itm.nr.invert.TrieRecord();
	// result
	itm.nr.invert.TrieRecord iv = new itm.nr.invert.TrieRecord();
        
	boolean answer;
	int recordIndex;
        
 	recordCount++;
 	recordIndex = recordCount;

	iv.bodyLength = output.getFilePointer();
	
	la.readHeader(input1);
	lc.readHeader(input2);

	iv.andLetters(la, lc);

	if (isEmpty(iv)) {
	    skipRecord(la, input1);
	    skipRecord(lc, input2);
	} else if (isBranchNode(iv)
		   || isLeafOnly(iv)
		   || isSpecial(iv)) {
	    	    
	    if (isBranchNode(iv)) {
		if ((iv.flags & 0x20) == 0) {
		    compactRecord(iv);
		    skipRecord(la, input1);
		    skipRecord(lc, input2);
		} else {
		    if ((la.flags & 0x20) == 0)
			skipRecord(la, input1);
		    if ((lc.flags & 0x20) == 0)
			skipRecord(lc, input2);
		}
	    }

	} else {
	    short leftLetter = -1;
	    short letter;
	    short speciality;
		
	    // iv is guaranteed not to be empty
		
	    while ((letter = iv.nextLetter(leftLetter))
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
		    iv.removeLetter(leftLetter);
		}
	    }

	    speciality = (short) 
		(la.countLetters(leftLetter
                              , (short) 255)
		 - 1);
	    if (speciality != 0) {
		skipBranches(speciality
			     , input1);
	    }
			    
	    speciality = (short) 
		(lc.countLetters(leftLetter
                              , (short) 255)
		 - 1);
	    if (speciality != 0) {
		skipBranches(speciality
			     , input2);
	    }
	}
	    
	answer = ! isEmpty(iv);

	if(answer) {
	    iv.bodyLength
                = output.getFilePointer()
                - iv.bodyLength;
	    storeRecord(iv
			, output
			, recordIndex);
	}

	return answer;
    }


    private void writeMerged(itm.nr.invert.TrieRecord left
			     , itm.nr.invert.TrieRecord right
			     , boolean majikHasToBeDone)
	throws IOException
    {
        itm.nr.invert.TrieRecord dest = new itm.nr.invert.TrieRecord();
	dest.setFlags((byte) 0xA0);
	dest.setExtraFlags((byte) 0x12);

	dest.count = itm.nr.invert.TrieRecord
                    .combinePayloads(left.readPayload(input1)
                          , right.readPayload(input2));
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
	, SearchException
    {
        itm.nr.invert.TrieRecord la = new itm.nr.invert.TrieRecord();
	itm.nr.invert.TrieRecord lc = new itm.nr.invert.TrieRecord();
	itm.nr.invert.TrieRecord iv = new itm.nr.invert.TrieRecord();
        
	boolean answer;
	int recordIndex;
        
 	recordCount++;
 	recordIndex = recordCount;

	iv.bodyLength = output.getFilePointer();
	    
	la.readHeader(input1);
	lc.readHeader(input2);

	iv.orLetters(la, lc);
                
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
		    if ((la.flags & 0x20) == 0)
			skipRecord(la, input1);
		    if ((lc.flags & 0x20) == 0)
			skipRecord(lc, input2);
		}
	    }
	}

        else {
	    short ch;
            short lastPlace1 = (short) -1;
                
	    while ((ch = iv.nextLetter(lastPlace1))
		   != -1) {
		lastPlace1 = ch;

		if (la.hasLetter(ch)
		    && lc.hasLetter(ch)) {
		    if (! mergeUnion()) {
			Log.
			    log(this.getClass().getName()
				, "Impossible? booleanOR failed!"
				, 1);
			throw new SearchException();
		    }
		} else {
		    if (la.hasLetter(ch)) {
			copyRecord(input1, output);
		    } else {
			copyRecord(input2, output);
		    }
		}
	    }
	}

	answer = ! isEmpty(iv);

	if(answer) {
	    iv.bodyLength
                = output.getFilePointer()
                - iv.bodyLength;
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
	, SearchException
    {
	itm.nr.invert.TrieRecord la = new itm.nr.invert.TrieRecord();
	itm.nr.invert.TrieRecord lc = new itm.nr.invert.TrieRecord();
	itm.nr.invert.TrieRecord iv = new itm.nr.invert.TrieRecord();
	    
	boolean answer;
	int recordIndex;
        
 	recordCount++;
 	recordIndex = recordCount;
            
	iv.bodyLength = output.getFilePointer();
                
	la.readHeader(input1);
	lc.readHeader(input2);
                
	iv.andLetters(la, lc);
                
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
		
	    while ((letter = iv.nextLetter(leftLetter))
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
		    iv.removeLetter(leftLetter);
		    
		} 
	    }

	    speciality = (short) 
		(la.countLetters(leftLetter
                              , (short) 255)
		 - 1);
	    if (speciality != 0) {
		skipBranches(speciality
			     , input1);
	    }
			    
	    speciality = (short) 
		(lc.countLetters(leftLetter
                              , (short) 255)
		 - 1);
	    if (speciality != 0) {
		skipBranches(speciality
			     , input2);
	    }
	}

	answer = ! isEmpty(iv);

	if(answer) {
	    iv.bodyLength
		= output.getFilePointer()
		- iv.bodyLength;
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
        itm.nr.invert.TrieRecord la = new itm.nr.invert.TrieRecord();
        itm.nr.invert.TrieRecord lc = new itm.nr.invert.TrieRecord();
        itm.nr.invert.TrieRecord iv = new itm.nr.invert.TrieRecord();
        itm.nr.invert.TrieRecord iw = new itm.nr.invert.TrieRecord();
        
	boolean answer = true;
	int recordIndex;
        
 	recordCount++;
 	recordIndex = recordCount;
            
	iv.bodyLength = output.getFilePointer();
                
	la.readHeader(input1);
	lc.readHeader(input2);
                
	iv.orLetters(la, lc);
	iw.xorLetters(la, lc);
                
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

		if ((iv.flags & 0x20) == 0) {
		    compactRecord(iv);
		    skipRecord(la, input1);
		    skipRecord(lc, input2);
		} else {
		    if ((la.flags & 0x20) == 0)
			skipRecord(la, input1);
		    if ((lc.flags & 0x20) == 0)
			skipRecord(lc, input2);
		}
	    }
	} else {
	    short leftLetter = -1;
	    short letter;
                
	    // iv is guaranteed not to be empty
                
	    while ((letter = iv.nextLetter(leftLetter))
		   != -1) {

		leftLetter = letter;

		if (! iw.hasLetter(leftLetter)) {
		    if (! mergeDifference()) {
			// empty subtree: drop the letter from the result
			iv.removeLetter(leftLetter);
		    }
		} else if (la.hasLetter(leftLetter)) {
		    copyRecord(input1
			       , output);
		} else {
		    copyRecord(input2
			       , output);
		}
	    }
	}
        
	answer = answer && ! isEmpty(iv);

	if(answer) {
	    iv.bodyLength
		= output.getFilePointer()
		- iv.bodyLength;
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
	throws IOException, SearchException {
	itm.nr.invert.TrieRecord branch0x05;
	itm.nr.invert.TrieRecord obis;
	itm.nr.invert.TrieRecord osdf;
	itm.nr.invert.TrieRecord difference;
	int recordIndex;

        branch0x05 = new itm.nr.invert.TrieRecord();
        obis = new itm.nr.invert.TrieRecord();
        difference = new itm.nr.invert.TrieRecord();

        recordCount++;
        recordIndex = recordCount;
                
	branch0x05.readHeader(input1);
	obis.readHeader(input2);

	// the result starts as a copy of the left operand
        osdf = new itm.nr.invert.TrieRecord(branch0x05);
	osdf.bodyLength = output.getFilePointer();

        difference.andNotLetters(branch0x05, obis);

	if (isEmpty(osdf)) {
		
	    osdf = new itm.nr.invert.TrieRecord(difference);
	    skipRecord(branch0x05, input1);
	    skipRecord(obis, input2);
	} else if (isBranchNode(osdf)
		   || isLeafOnly(osdf)
		   || isSpecial(osdf)){
	    int size = osdf.getBodyLength();
	    
	    osdf = new itm.nr.invert.TrieRecord(difference);
            osdf.bodyLength = size;

	    if(isBranchNode(osdf)) {
		if((branch0x05.flags
                    & 0x20) == 0)
		    skipRecord(branch0x05, input1);

		if((obis.flags
		    & 0x20) == 0)
		    skipRecord(obis, input2);
	    }
            
	} else {
	    short leftLetter = -1;
	    short letter;
	    short speciality;

	    while ((letter = osdf.nextLetter(leftLetter))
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
		if (branch0x05.hasLetter(leftLetter)
		    && obis.hasLetter(leftLetter)) {
		    if (! mergeNegation()) {
			osdf.removeLetter(leftLetter);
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

	    if ((branch0x05.extraFlags & 8) != 0
		&& osdf.letterCount() < 256) {
		osdf.extraFlags &= ~8;
	    }
	}
        
	boolean answer = ! isEmpty(osdf)
	    && (osdf.extraFlags
		& 0x10)
            == 0;
        
	if (answer) {
	    osdf.bodyLength
		= output.getFilePointer() - osdf.bodyLength;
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
            if (path1.
		startsWith(ServerProperties.getResultsDirectory() + "/tmp")
		) {
		f.delete();
	    }
	}
	if (path2 != null) {
	    File f = new File(path2);
	    if (path2.
		startsWith(ServerProperties.getResultsDirectory() + "/tmp")
		) {
		f.delete();
	    }
	}
    }


} // end IndexMerger
