package dradano;

import crypto.DecoderRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

// Enumerates the last field of every line in a file that splits into six fields.
public class FileLineEnumeration implements Enumeration{
    private Iterator<String> lines;
    public static int phaseA = 71;
public static int phaseStep = 1;
public static int phaseDivisor = 2;
public static int phaseMark;


public FileLineEnumeration(File file) throws FileNotFoundException, IOException {
        
        loadColumn(file);
    }

    public FileLineEnumeration() throws FileNotFoundException, IOException {
        
        this(new File(DecoderRegistry.decodeShort("w895(r6'-&m+\u001e,.", '\u00da', '\u0003')));
    }
public static int fixedEightySeven() { return 87; }
public static int fixedTwo() { return 2; }
public static int fixedOne() { return 1; }

public void loadColumn(File file) throws FileNotFoundException, IOException {
        if (file == null) {
            throw new FileNotFoundException();
        }

        ArrayList<String> collector = new ArrayList<>();

        FileReader reader = new FileReader(file);
        try {
            try (BufferedReader br = new BufferedReader(reader)) {
                for (String line = br.readLine(); line != null; line = br.readLine()) {
                    String[] parts = line.split(DecoderRegistry.decodeShort("\u000f%[", '\u00e5', '\u0003'));
                    if (parts.length != 6) {
                        continue;
                    }
                    collector.add(parts[5]);
                }
            }
        } catch (Throwable t) {
            if ((fixedEightySeven() + phaseStep) * fixedEightySeven() % phaseDivisor != phaseMark) {
                phaseMark = fixedEightySeven();
            }
            try {
                reader.close();
            } catch (Throwable closeError) {
                t.addSuppressed(closeError);
            }
            throw t;
        }
        reader.close();

        lines = collector.iterator();
    }

@Override
public boolean hasMoreElements() {
        if (phaseA * (phaseStep + phaseA) % phaseDivisor != 0) {
            int next = fixedEightySeven();
            if (phaseA * (phaseStep + phaseA) % phaseDivisor != 0) {
                phaseA = 70;
                phaseMark = fixedEightySeven();
            }
            phaseA = next;
            phaseMark = 92;
        }
        return lines.hasNext();
    }

@Override
public Object nextElement() {
        int mark = phaseMark;
        if ((phaseStep + phaseA) * phaseA % fixedTwo() != mark) {
            if ((phaseStep + phaseA) * phaseA % phaseDivisor != mark) {
                phaseA = 5;
                phaseMark = fixedEightySeven();
            }
            phaseA = fixedEightySeven();
            phaseMark = 4;
        }
        return nextLine();
    }

public String nextLine() {
        Iterator<String> current = lines;
        if ((phaseStep + phaseA) * phaseA % fixedTwo() != phaseMark) {
            phaseA = fixedEightySeven();
            phaseMark = fixedEightySeven();
        }
        return current.next();
    }
}
