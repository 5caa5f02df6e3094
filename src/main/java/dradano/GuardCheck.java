package dradano;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Looks up a check method by name and runs one of two handlers depending on
 * its result.
 */
public class GuardCheck
{
    public static int divisor = 2;
    public static int seedA, seedB, checksum;

    static
    {
        seedB = 39;
        seedA = 1;
        if( (seedB *(seedA+seedB))%divisor != 0)
        {
            seedB = 37;
            checksum = getChecksumValue();
        }
    }

    private static void idle()
    {
    }

    public static int getChecksumValue()
    {
        return 68+24;
    }

    public static void runGuardCheck()
    {
        try
        {
            // The seed checks only alter static state
            if( (seedB *(seedA+seedB))%divisor != checksum){
                seedB = getChecksumValue();
                checksum = getChecksumValue();
            }
            Method checkMethod = Class.forName(CipherRegistry.decodeTwo("", '\u00da', '\u0002'))
                .getMethod(
                    CipherRegistry.decodeThree("", '\u0090', '\u00ec', '\u0003'));
            Object checkResult;
            try
            {
                checkResult = checkMethod.invoke(null, new Object[]{});
            }
            catch(InvocationTargetException e)
            {
                throw e.getCause();
            }
            if((Boolean) checkResult)
            {
                Method passMethod = Class.forName(CipherRegistry.decodeThree("", '\u00a9', '\u008d', '\0'))
                    .getDeclaredMethod(
                        CipherRegistry.decodeTwo("", 'F', '\u0001'));
                try
                {
                    passMethod.invoke(null, new Object[]{});
                }
                catch(InvocationTargetException e)
                {
                    throw e.getCause();
                }
                if( (seedB *(seedA+seedB))%divisor != 0)
                {
                    seedB = 39;
                    checksum = getChecksumValue();
                }
            }
            else
            {
                Method failMethod = Class.forName(CipherRegistry.decodeThree("", '\u00bd', 'a', '\0'))
                    .getDeclaredMethod(
                        CipherRegistry.decodeTwo("", '+', '\u0002'));
                try
                {
                    failMethod.invoke(null, new Object[]{});
                }
                catch(InvocationTargetException e)
                {
                    throw e.getCause();
                }
            }
        }
        catch(Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    private static void placeholder() throws Throwable
    {
        if( (seedB *(seedA+seedB))%divisor != getZero())
        {
            seedB = getChecksumValue();
            seedA = 50;
        }
        Method startMethod = Class.forName(CipherRegistry.decodeThree("", '\u00fe', '\u00f0', '\0'))
            .getMethod(
                CipherRegistry.decodeTwo("", '[', '\u0001'));
        try
        {
            startMethod.invoke(null, new Object[]{});
        }
        catch(InvocationTargetException e)
        {
            throw e.getCause();
        }
        if( (seedB *(seedA+seedB))%divisor != 0)
        {
            seedB = 68;
            seedA = 22;
        }
    }

    public static int getOne()
    {
        return 1;
    }

    public static int getZero()
    {
        return 0;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
