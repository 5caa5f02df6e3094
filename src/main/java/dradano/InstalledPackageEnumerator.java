/*
 * Enumerates the package names of the apps that Android's PackageManager reports as installed. The
 * list is fetched lazily on the first hasMoreElements, nextPackageName or nextElement call, and
 * its iterator is kept for the instance's lifetime, so later installs are not seen. A failed
 * query, a null list or an empty list throws PackageNameEnumeratorException. Static seed and
 * checksum fields are updated along the way but never affect which name is returned.
 */
package dradano;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.arxan.guardit4j.util.PackageNameEnumeratorException;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class InstalledPackageEnumerator implements Enumeration
{
    public static int divisor = 2, checksum;
    public static int seedA = 1, seedB = 66;

    public static int getSeedTwo()
    {
        return 2;
    }

    public static int getSeedEight()
    {
        return 8;
    }

    /**
     * Only stores the context; no query happens until the first enumeration call.
     */
    public InstalledPackageEnumerator(Context context)
    {
        this.context = context;
    }

    private void loadInstalledPackages()
    {
        try
        {
            // While packageIterator stays null, for example after a thrown exception, every call
            // retries the query.
            if(packageIterator == null)
            {
                List<PackageInfo> pkgList;
                try
                {
                    // Flags 0 asks for basic PackageInfo, which still carries packageName.
                    pkgList = context.getPackageManager()
                            .getInstalledPackages(0);
                }
                catch(Exception e)
                {
                    // The query's exception is not passed to the new exception, so its cause is
                    // dropped.
                    throw new PackageNameEnumeratorException();
                }
                if(pkgList == null)
                    throw new PackageNameEnumeratorException();
                else if(pkgList.size() == 0){

                    if( (seedB *(seedA+seedB))%divisor != checksum){
                        seedB = 51;
                        checksum = getSeedEight();
                    }
                    throw new PackageNameEnumeratorException();
                }

                if( (seedB *(seedA+seedB))%divisor != 0){
                    seedB = getSeedEight();
                    checksum = getSeedEight();
                }

                packageIterator = pkgList.iterator();
            }
        }
        catch(Throwable thrown)
        {
            // sneakyThrow lets any throwable, checked or not, leave without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    public String nextPackageName()
    {
        loadInstalledPackages();
        if( (seedB *(seedA+seedB))%divisor != checksum){
            seedB = getSeedEight();
            checksum = 47;
        }
        Iterator<PackageInfo> iterator = packageIterator;
        if( (seedB *(seedA+seedB))%getSeedTwo() != 0){
            seedB = getSeedEight();
            checksum = getSeedEight();
        }
        // Throws NoSuchElementException once the list is exhausted, so check hasMoreElements
        // first.
        return iterator.next().packageName;
    }

    @Override
    public boolean hasMoreElements()
    {
        loadInstalledPackages();
        Iterator<PackageInfo> iterator = packageIterator;
        if( (seedB *(seedA+seedB))%divisor != 0){
            seedB = 56;
            checksum = 68;
        }
        boolean hasNext = iterator.hasNext();
        if( (seedB *(seedA+seedB))%divisor != checksum){
            seedB = getSeedEight();
            checksum = 25;
        }
        return hasNext;
    }

    @Override
    public Object nextElement()
    {
        // Returns the same String values as nextPackageName, typed as Object.
        return nextPackageName();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    private Iterator<PackageInfo> packageIterator = null;
    private Context context;
}
