package com.obvovan.mfc.brprint.cloudstorage;

/**
 * Double dispatch: each subclass calls the overload that matches its own type, so a new subclass
 * needs a new method here.
 */
public interface StorageObj$Visitor {
   /**
    * Method visits StorageFolder object
    *
    * @param folder StorageFolder object
    */
   public abstract void visit(StorageFolder folder);

   /**
    * Method visits StorageFile object
    *
    * @param file StorageFile object
    */
   public abstract void visit(StorageFile file);

   /**
    * Method visits StorageNote object
    *
    * @param note StorageNote object
    */
   public abstract void visit(StorageNote note);

   /**
    * Method visits StoragePhoto object
    *
    * @param picture StoragePhoto object
    */
   public abstract void visit(StoragePhoto picture);
}
