/*
 * Prepares the reader's typefaces by copying packaged font files from assets into app storage,
 * converting them through the native ETConverter into TrueType files, verifying the result and
 * loading it as an Android Typeface. initFonts runs this copy, convert, verify and load chain for
 * font types 0, 3 and 4. getTypeface returns the cached face for a type and, for any type other
 * than 0, reruns the chain while that cache is empty. Each type keeps its converted file under
 * truetype_fonts with a _new.ttf suffix, so later runs skip conversion and only verify and load.
 */
package com.jaltelio.QDReader.component.font;

import android.graphics.Typeface;

import com.etrump.jni.ETConverter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TypefaceManager {
   private Typeface defaultTypeface;
   /**
    * Type index of the last successful setTypeface, -1 until a font loads; getTypeface uses it to
    * tell whether otherTypeface still belongs to the requested type.
    */
   private int currentType;
   private Typeface otherTypeface;
   /**
    * When true, conversion and verification read the font bytes straight from assets; when false
    * they use the copied file in fulltype_fonts.
    */
   private boolean useAssetFonts;
   /**
    * Verification switches: verifyEnabled runs the native check, extendedCheck raises its flags
    * from 256 to 260, smoothCheck on the file-based path adds bit 2 to the check flags and raises
    * conversion flags from 16 to 18, and checkMd5 compares the output file's digest with a
    * per-type expected value.
    */
   private boolean verifyEnabled;
   private boolean checkMd5;
   private boolean extendedCheck;
   private boolean smoothCheck;
   private static TypefaceManager instance;
   private Typeface typefaceType3;
   private Typeface typefaceType4;

   /**
    * Creates the shared instance on first use; synchronized so two concurrent first calls cannot
    * each create one.
    */
   public static synchronized TypefaceManager getInstance() {
      if (instance == null) {
         instance = new TypefaceManager();
      }
      return instance;
   }

   public TypefaceManager() {
      this.currentType = -1;
      this.useAssetFonts = true;
      this.verifyEnabled = true;
      this.checkMd5 = false;
      this.extendedCheck = false;
      this.smoothCheck = true;
   }

   /**
    * Copies before converting for each type, in the order 0, 3, 4, because file-based conversion
    * reads the copy in fulltype_fonts.
    */
   public void initFonts() {
      final int fontType = 0;
      this.copyFontFromAssets(fontType);
      this.convertFontToTtf(fontType);
      this.copyFontFromAssets(3);
      this.convertFontToTtf(3);
      this.copyFontFromAssets(4);
      this.convertFontToTtf(4);
   }

   /**
    * Copies only when the target file is absent; an IOException is logged and the method returns
    * without rethrowing.
    */
   private void copyFontFromAssets(int fontType) {
      try {
         final File fullTypeDir = new File(AppContext.getContext().getFilesDir(), "fulltype_fonts");
         final File trueTypeDir = new File(AppContext.getContext().getFilesDir(), "truetype_fonts");
         if (!fullTypeDir.exists()) {
            fullTypeDir.mkdirs();
         }
         if (!trueTypeDir.exists()) {
            trueTypeDir.mkdirs();
         }

         File file = new File(fullTypeDir, ETConverter.getFontTypeName(fontType));
         if (!file.exists()) {
            InputStream open = AppContext.getContext().getAssets().open("fonts" + File.separator + ETConverter.getFontTypeName(fontType));
            BufferedInputStream bufferedInputStream = new BufferedInputStream(open);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            final byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read signals end of stream with -1.
            while((read = bufferedInputStream.read(buffer)) > 0) {
               bufferedOutputStream.write(buffer, 0, read);
            }
            bufferedInputStream.close();
            bufferedOutputStream.close();
            open.close();
         }

      } catch (IOException ex) {
         Logger.exception(ex);

      }
   }

   /**
    * An existing _new.ttf means conversion already happened, so only verify and load run;
    * otherwise the font is converted first and the elapsed milliseconds are logged.
    */
   private void convertFontToTtf(int fontType) {
      final File fullTypeDir = new File(AppContext.getContext().getFilesDir(), "fulltype_fonts");
      final File trueTypeDir = new File(AppContext.getContext().getFilesDir(), "truetype_fonts");
      if (!fullTypeDir.exists()) {
         fullTypeDir.mkdirs();
      }
      if (!trueTypeDir.exists()) {
         trueTypeDir.mkdirs();
      }

      final File ftf = new File(fullTypeDir, ETConverter.getFontTypeName(fontType));
      final File ttf = new File(trueTypeDir, ETConverter.getFontTypeName(fontType) + "_new.ttf");
      if (ttf.exists()) {
         this.verifyFont(fontType, ttf, ftf.getPath(), ttf.getPath());
      } else {
         long n = System.currentTimeMillis();
         int flags = 16;
         // Asset path: reads the whole asset into a byte array sized by available() and hands the
         // bytes to the native converter with flags 16.
         if (this.useAssetFonts) {
            try {
               InputStream open = AppContext.getContext().getAssets().open("fonts" + File.separator + ETConverter.getFontTypeName(fontType));
               byte[] array = new byte[open.available()];
               open.read(array);
               open.close();
               final ETConverter instance = ETConverter.getInstance();
               byte[] ttfData = null;
               instance.native_ftf2ttf_ex(array, ttf.getPath(), ttfData, flags);
            } catch (FileNotFoundException ex) {
               ThrowableExtension.printStackTrace(ex);
            } catch (IOException ex) {
               ThrowableExtension.printStackTrace(ex);
            }
         } else {
            // File path: converts from the copied fulltype file, with flags 18 instead of 16 when
            // smoothCheck is set.
            if (this.smoothCheck) {
               flags = 18;
            }
            ETConverter.getInstance().native_ftf2ttf(ftf.getPath(), ttf.getPath(), null, flags);
         }

         // Verification runs even when conversion threw, because the exceptions above are only
         // printed.
         this.verifyFont(fontType, ttf, ftf.getPath(), ttf.getPath());
         Logger.e("initFontType totalTime = " + (System.currentTimeMillis() - n));
      }
   }

   /**
    * b starts true, so with verifyEnabled false the file is accepted without a native check; with
    * it true, an exception or OutOfMemoryError leaves b false and the font is not loaded.
    */
   private void verifyFont(int fontType, File ttf, String ftf, String ttfPath) {
      boolean b = true;
      if (this.verifyEnabled) {
         b = false;
         int flags = 256;
         if (this.extendedCheck) {
            flags = 260;
         }

         try {
            if (this.useAssetFonts) {
               InputStream open = AppContext.getContext().getAssets().open("fonts" + File.separator + ETConverter.getFontTypeName(fontType));
               byte[] array = new byte[open.available()];
               open.read(array);
               open.close();
               final ETConverter instance = ETConverter.getInstance();
               // Sample of common characters the converted font must render
               String content = "的一是在不了有和人这中大为上个国我以要他时来用们";
               b = instance.native_check_ttf_ex(array, ttfPath, content, flags);
            } else {
               if (this.smoothCheck) {
                  flags |= 2;
               }

               b = ETConverter.getInstance().native_check_ttf(ftf, ttfPath, "的一是在不了有和人这中大为上个国我以要他时来用们", flags);
            }
         } catch (OutOfMemoryError ex) {
            ThrowableExtension.printStackTrace(ex);
         } catch (Exception ex2) {
            ThrowableExtension.printStackTrace(ex2);
         }
      }

      // The MD5 comparison runs only after the earlier check passed, and a null digest counts as a
      // mismatch.
      if (b && this.checkMd5) {
         final String md5ByFile = ETConverter.getMd5ByFile(ttf);
         final String fontTypeMD5 = ETConverter.getFontTypeMD5(fontType);
         b = (md5ByFile != null && md5ByFile.equals(fontTypeMD5));
      }

      if (b) {
         this.setTypeface(fontType, ttf);
      }

   }

   /**
    * Types 0, 3 and 4 each have their own slot, while every other type shares otherTypeface;
    * currentType changes only when createFromFile succeeds.
    */
   private void setTypeface(int index, File f) {
      try {
         if (index == 0) {
            this.defaultTypeface = Typeface.createFromFile(f);
         } else if (index == 3) {
            this.typefaceType3 = Typeface.createFromFile(f);
         } else if (index == 4) {
            this.typefaceType4 = Typeface.createFromFile(f);
         } else {
            this.otherTypeface = Typeface.createFromFile(f);
         }
         this.currentType = index;
      } catch (Exception ex) {
         Logger.exception(ex);
      }
   }

   public Typeface getDefaultTypeface() {
      return this.getTypeface(0);
   }

   /**
    * Type 0 never triggers conversion here and returns null if initFonts did not load it; types 3
    * and 4 rerun the chain while their slot is null.
    */
   public Typeface getTypeface(int index) {
      Typeface typeface;
      if (index == 0) {
         typeface = this.defaultTypeface;
      } else if (index == 3) {
         if (this.typefaceType3 == null) {
            this.copyFontFromAssets(index);
            this.convertFontToTtf(index);
         }
         typeface = this.typefaceType3;
      } else if (index == 4) {
         if (this.typefaceType4 == null) {
            this.copyFontFromAssets(index);
            this.convertFontToTtf(index);
         }
         typeface = this.typefaceType4;
      } else {
         // otherTypeface holds only the most recently loaded other type. Example: after type 5
         // loads, currentType is 5; a call with 6 clears the slot, converts type 6, and on success
         // currentType becomes 6.
         if (index != this.currentType) {
            this.otherTypeface = null;
         }
         if (this.otherTypeface == null) {
            this.copyFontFromAssets(index);
            this.convertFontToTtf(index);
         }
         typeface = this.otherTypeface;
      }
      return typeface;
   }
}
