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
        if((n.getExtraFlags() & 0x10) == 0) {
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
        long start;
        long length;
        byte buf[];
        
	start = src.getFilePointer();
        r.readHeader(src);
        length = src.getFilePointer() - start + r.getBodyLength();
        src.seek(start);
        buf = new byte[(int) length];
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
        int headerLength;

        makeRoom(i);
        offsets[0][i] = f.getFilePointer();
        r.prepareWrite();
        headerLength = r.writeHeader(f);
        offsets[1][i] = f.getFilePointer();
        return headerLength;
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
	byte record[];
	
	RandomAccessFile tempRaf = null;
	try {
	    tempRaf = new RandomAccessFile(dstPath, "rw");
	    int i;
	    // the last index reserved may never have been stored
	    makeRoom(recordCount);
	    for (i = 0; i <= recordCount; i++) {
		if (offsets[0][i] > 0L) {
		    output.seek(offsets[0][i]);
		    record = new byte[(int) (offsets[1][i]
					- offsets[0][i])];
		    output.read(record);
		    tempRaf.write(record);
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
	    byte body[] = new byte[existingBranch.getBodyLength()];
	    input1.read(body);
	    output.write(body);		    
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
	itm.nr.invert.TrieRecord left = new itm.nr.invert.TrieRecord();
	// right Operand
	itm.nr.invert.TrieRecord right = new itm.nr.invert.TrieRecord();
	// result
	itm.nr.invert.TrieRecord result = new itm.nr.invert.TrieRecord();
        
	boolean answer;
	int recordIndex;
        
 	recordCount++;
 	recordIndex = recordCount;

	result.bodyLength = output.getFilePointer();
	
	left.readHeader(input1);
	right.readHeader(input2);

	result.andLetters(left, right);

	if (isEmpty(result)) {
	    skipRecord(left, input1);
	    skipRecord(right, input2);
	} else if (isBranchNode(result)
		   || isLeafOnly(result)
		   || isSpecial(result)) {
	    	    
	    if (isBranchNode(result)) {
		if ((result.flags & 0x20) == 0) {
		    compactRecord(result);
		    skipRecord(left, input1);
		    skipRecord(right, input2);
		} else {
		    if ((left.flags & 0x20) == 0)
			skipRecord(left, input1);
		    if ((right.flags & 0x20) == 0)
			skipRecord(right, input2);
		}
	    }

	} else {
	    short leftLetter = -1;
	    short letter;
	    short branches;
		
	    // result is guaranteed not to be empty
		
	    while ((letter = result.nextLetter(leftLetter))
		   != -1) {
		branches = countBranch(left
					 , leftLetter
					 , letter);
		if (branches != 0) {
		    skipBranches(branches
				 , input1);
		}

		branches = countBranch(right
					 , leftLetter
					 , letter);
		if (branches != 0) {
		    skipBranches(branches
				 , input2);
		}

		leftLetter = letter;
		if (currentDepth == 4) {
		    writeMerged(left
				, right
				, true);
		} else if (! mergeLevel(currentDepth + 1)) {
		    // empty subtree: drop the letter from the result
		    result.removeLetter(leftLetter);
		}
	    }

	    branches = (short) 
		(left.countLetters(leftLetter
                              , (short) 255)
		 - 1);
	    if (branches != 0) {
		skipBranches(branches
			     , input1);
	    }
			    
	    branches = (short) 
		(right.countLetters(leftLetter
                              , (short) 255)
		 - 1);
	    if (branches != 0) {
		skipBranches(branches
			     , input2);
	    }
	}
	    
	answer = ! isEmpty(result);

	if(answer) {
	    result.bodyLength
                = output.getFilePointer()
                - result.bodyLength;
	    storeRecord(result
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
        itm.nr.invert.TrieRecord left = new itm.nr.invert.TrieRecord();
	itm.nr.invert.TrieRecord right = new itm.nr.invert.TrieRecord();
	itm.nr.invert.TrieRecord result = new itm.nr.invert.TrieRecord();
        
	boolean answer;
	int recordIndex;
        
 	recordCount++;
 	recordIndex = recordCount;

	result.bodyLength = output.getFilePointer();
	    
	left.readHeader(input1);
	right.readHeader(input2);

	result.orLetters(left, right);
                
	if (isEmpty(result)) {
	    skipRecord(left, input1);
	    skipRecord(right, input2);
	} else if (isBranchNode(result)
		   || isLeafOnly(result)
		   || isSpecial(result)) {

	    if (isBranchNode(result)) {
		compactRecord(result);
		if (! isLeafOnly(result)) {
		    skipRecord(left, input1);
		    skipRecord(right, input2);
		} else {
		    if ((left.flags & 0x20) == 0)
			skipRecord(left, input1);
		    if ((right.flags & 0x20) == 0)
			skipRecord(right, input2);
		}
	    }
	}

        else {
	    short letter;
            short leftLetter = (short) -1;
                
	    while ((letter = result.nextLetter(leftLetter))
		   != -1) {
		leftLetter = letter;

		if (left.hasLetter(letter)
		    && right.hasLetter(letter)) {
		    if (! mergeUnion()) {
			Log.
			    log(this.getClass().getName()
				, "Impossible? booleanOR failed!"
				, 1);
			throw new SearchException();
		    }
		} else {
		    if (left.hasLetter(letter)) {
			copyRecord(input1, output);
		    } else {
			copyRecord(input2, output);
		    }
		}
	    }
	}

	answer = ! isEmpty(result);

	if(answer) {
	    result.bodyLength
                = output.getFilePointer()
                - result.bodyLength;
	    storeRecord(result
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
	itm.nr.invert.TrieRecord left = new itm.nr.invert.TrieRecord();
	itm.nr.invert.TrieRecord right = new itm.nr.invert.TrieRecord();
	itm.nr.invert.TrieRecord result = new itm.nr.invert.TrieRecord();
	    
	boolean answer;
	int recordIndex;
        
 	recordCount++;
 	recordIndex = recordCount;
            
	result.bodyLength = output.getFilePointer();
                
	left.readHeader(input1);
	right.readHeader(input2);
                
	result.andLetters(left, right);
                
	if (isEmpty(result)) {
	    skipRecord(left, input1);
	    skipRecord(right, input2);
       
	} else if (isLeafOnly(result)
		   || isSpecial(result)) {
	    // leaf and special nodes are written as they are
	} else {
	    short leftLetter = -1;
	    short letter;
	    short branches;
		
	    // result is guaranteed not to be empty
		
	    while ((letter = result.nextLetter(leftLetter))
		   != -1) {
	    
		branches = countBranch(left
					 , leftLetter
					 , letter);
		if (branches != 0) {
		    skipBranches(branches
				 , input1);
		}

		branches = countBranch(right
					 , leftLetter
					 , letter);
		if (branches != 0) {
		    skipBranches(branches
				 , input2);
		}

		leftLetter = letter;
		if (! mergeIntersect()) {
		    // empty subtree: drop the letter from the result
		    result.removeLetter(leftLetter);
		    
		} 
	    }

	    branches = (short) 
		(left.countLetters(leftLetter
                              , (short) 255)
		 - 1);
	    if (branches != 0) {
		skipBranches(branches
			     , input1);
	    }
			    
	    branches = (short) 
		(right.countLetters(leftLetter
                              , (short) 255)
		 - 1);
	    if (branches != 0) {
		skipBranches(branches
			     , input2);
	    }
	}

	answer = ! isEmpty(result);

	if(answer) {
	    result.bodyLength
		= output.getFilePointer()
		- result.bodyLength;
	    storeRecord(result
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
        itm.nr.invert.TrieRecord left = new itm.nr.invert.TrieRecord();
        itm.nr.invert.TrieRecord right = new itm.nr.invert.TrieRecord();
        itm.nr.invert.TrieRecord result = new itm.nr.invert.TrieRecord();
        itm.nr.invert.TrieRecord exclusive = new itm.nr.invert.TrieRecord();
        
	boolean answer = true;
	int recordIndex;
        
 	recordCount++;
 	recordIndex = recordCount;
            
	result.bodyLength = output.getFilePointer();
                
	left.readHeader(input1);
	right.readHeader(input2);
                
	result.orLetters(left, right);
	exclusive.xorLetters(left, right);
                
	if (isEmpty(result)) {
	    skipRecord(left, input1);
	    skipRecord(right, input2);
                
	} else if (isBranchNode(result)
		   || isLeafOnly(result)
		   || isSpecial(result)) {
                
	    if (isEmpty(exclusive)) {
		answer = false;
	    } else {
		answer = true;
		
	    }
                
	    if (isBranchNode(result)) {
		answer = false;

		if ((result.flags & 0x20) == 0) {
		    compactRecord(result);
		    skipRecord(left, input1);
		    skipRecord(right, input2);
		} else {
		    if ((left.flags & 0x20) == 0)
			skipRecord(left, input1);
		    if ((right.flags & 0x20) == 0)
			skipRecord(right, input2);
		}
	    }
	} else {
	    short leftLetter = -1;
	    short letter;
                
	    // result is guaranteed not to be empty
                
	    while ((letter = result.nextLetter(leftLetter))
		   != -1) {

		leftLetter = letter;

		if (! exclusive.hasLetter(leftLetter)) {
		    if (! mergeDifference()) {
			// empty subtree: drop the letter from the result
			result.removeLetter(leftLetter);
		    }
		} else if (left.hasLetter(leftLetter)) {
		    copyRecord(input1
			       , output);
		} else {
		    copyRecord(input2
			       , output);
		}
	    }
	}
        
	answer = answer && ! isEmpty(result);

	if(answer) {
	    result.bodyLength
		= output.getFilePointer()
		- result.bodyLength;
	    storeRecord(result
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
	itm.nr.invert.TrieRecord left;
	itm.nr.invert.TrieRecord right;
	itm.nr.invert.TrieRecord result;
	itm.nr.invert.TrieRecord difference;
	int recordIndex;

        left = new itm.nr.invert.TrieRecord();
        right = new itm.nr.invert.TrieRecord();
        difference = new itm.nr.invert.TrieRecord();

        recordCount++;
        recordIndex = recordCount;
                
	left.readHeader(input1);
	right.readHeader(input2);

	// the result starts as a copy of the left operand
        result = new itm.nr.invert.TrieRecord(left);
	result.bodyLength = output.getFilePointer();

        difference.andNotLetters(left, right);

	if (isEmpty(result)) {
		
	    result = new itm.nr.invert.TrieRecord(difference);
	    skipRecord(left, input1);
	    skipRecord(right, input2);
	} else if (isBranchNode(result)
		   || isLeafOnly(result)
		   || isSpecial(result)){
	    int size = result.getBodyLength();
	    
	    result = new itm.nr.invert.TrieRecord(difference);
            result.bodyLength = size;

	    if(isBranchNode(result)) {
		if((left.flags
                    & 0x20) == 0)
		    skipRecord(left, input1);

		if((right.flags
		    & 0x20) == 0)
		    skipRecord(right, input2);
	    }
            
	} else {
	    short leftLetter = -1;
	    short letter;
	    short branches;

	    while ((letter = result.nextLetter(leftLetter))
		   != -1) {
		branches = countBranch(left
					 , leftLetter
					 , letter);
		if (branches != 0) {
		    skipBranches(branches
				 , input1);
		}

		branches = countBranch(right
					 , leftLetter
					 , letter);
		if (branches != 0) {
		    skipBranches(branches
				 , input2);
		}

		leftLetter = letter;
		if (left.hasLetter(leftLetter)
		    && right.hasLetter(leftLetter)) {
		    if (! mergeNegation()) {
			result.removeLetter(leftLetter);
		    }
		} else {
		    copyRecord(input1, output);
		}
	    }

	    // skip what remains of the right operand
	    branches = countBranch(right
				     , leftLetter
				     , (short) 256);
	    if (branches != 0) {
		skipBranches(branches
			     , input2);
	    }

	    if ((left.extraFlags & 8) != 0
		&& result.letterCount() < 256) {
		result.extraFlags &= ~8;
	    }
	}
        
	boolean answer = ! isEmpty(result)
	    && (result.extraFlags
		& 0x10)
            == 0;
        
	if (answer) {
	    result.bodyLength
		= output.getFilePointer() - result.bodyLength;
	    storeRecord(result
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
