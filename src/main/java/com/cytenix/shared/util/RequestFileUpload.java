package com.cytenix.shared.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Wrapper for multipart requests. All parts are parsed once in the constructor, and parameter
 * lookups then read the parsed form items instead of the underlying request.
 */
public class RequestFileUpload extends HttpServletRequestWrapper {

    private List<FileItem> itemList = new ArrayList<FileItem>();

    @SuppressWarnings("unchecked")
    public RequestFileUpload(HttpServletRequest httpServletRequest) {
        super(httpServletRequest);
        if (!ServletFileUpload.isMultipartContent(httpServletRequest)) {
            throw new RuntimeException("Uso indebido de RequestFileUpload");
        }

        ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
        try {
            // If parsing fails the error is only logged and itemList stays empty.
            this.itemList = upload.parseRequest(httpServletRequest);
        } catch (FileUploadException ex) {
            Log.get().log("Parseando el request", ex.getMessage(), RequestFileUpload.class.getName());
        }
    }

    /**
     * Checks if is multipart, if so creates a ServletFileUpload
     *
     * @param httpServletRequest
     */
    @SuppressWarnings("unchecked")
    public RequestFileUpload(HttpServletRequest httpServletRequest, boolean newVersion) {
        super(httpServletRequest);
        if (!ServletFileUpload.isMultipartContent(httpServletRequest)) {
            throw new RuntimeException("Uso indebido de RequestFileUpload");
        }

        // The disk factory keeps small parts in memory and spools larger ones to temporary files.
        FileItemFactory factory = new DiskFileItemFactory();

        // Create a new file upload handler
        ServletFileUpload upload = new ServletFileUpload(factory);

        // Parse the request
        try {
            this.itemList = upload.parseRequest(httpServletRequest);
        } catch (FileUploadException ex) {
            Log.get().log(" Parseando el request", ex.getMessage(), RequestFileUpload.class.getName());
        }
    }

    /**
     * Returns the first part whose field name matches, or null if none does. A file part with that
     * name also matches and yields its content as text.
     */
    @Override
    public String getParameter(String p) {
        String parValue = null;

        // Process the uploaded items
        Iterator<FileItem> iter = this.itemList.iterator();

        while (iter.hasNext()) {
            FileItem item = iter.next();
            String field = item.getFieldName();
            if (field.equals(p)) {
                parValue = item.getString();
                break;
            }
        }
        return parValue;
    }

    /**
     * Collects every matching part in request order. Returns an empty array, never null, when
     * nothing matches.
     */
    @Override
    public String[] getParameterValues(String p) {
        ArrayList<String> v = new ArrayList<String>(5);

        // Process the uploaded items
        Iterator<FileItem> iter = this.itemList.iterator();
        while (iter.hasNext()) {
            FileItem item = iter.next();
            String field = item.getFieldName();
            if (field.equals(p)) {
                v.add(item.getString());
            }
        }
        return v.toArray(new String[v.size()]);
    }

    /**
     * This method saves the posted file into the path provided.
     *
     * @param maxBytesAllowed - Maximum number of bytes for the uploaded file.
     * @param path - The directory where the file shall be saved.
     * @return
     * @throws FileUploadException en caso de que el archivo supere el tamaño máximo permitido
     */
    public String processFileUploadWithName(long maxBytesAllowed, String path) throws FileUploadException {
        String retFileName = null;

        // Process the uploaded items
        Iterator<FileItem> iter = this.itemList.iterator();
        File p = new File(path);
        // mkdirs() also succeeds quietly when the directory already exists.
        p.mkdirs();
        while (iter.hasNext()) {
            FileItem item = iter.next();
            if (!item.isFormField() && (item.getName() != null)) {
                if (item.getSize() > maxBytesAllowed) {
                    throw new FileUploadException();
                } else if (item.getSize() <= 0) {
                    return null;
                }

                //sacar extension
                String imageExt = Util.getFileExtension(item.getName());
                if (imageExt == null) {
                    return null;
                }

                // The stored name is a fresh unique identifier plus the uploaded extension, so the
                // client's file name never reaches the disk.
                String nameFile = Util.generateUniqueIdentifier() + "." + imageExt;

                File uploadedFile = new File(path + File.separator + nameFile);

                try {
                    item.write(uploadedFile);
                    retFileName = nameFile;
                } catch (Exception e) {
                    e.printStackTrace();
                    retFileName = null;
                }
                break;
            }
        }
        return retFileName;
    }

    /**
     * This method saves the posted file into the path provided.
     *
     * @param maxBytesAllowed - Maximum number of bytes for the uploaded file.
     * @param path - The directory where the file shall be saved.
     * @return
     * @throws FileUploadException en caso de que el archivo supere el tamaño máximo permitido
     */
    public String processFileUpload(long maxBytesAllowed, String path) throws FileUploadException {
        // Returns the saved file name joined to the directory, or null when nothing was saved.
        String filename = this.processFileUploadWithName(maxBytesAllowed, path);
        return filename != null ? path + File.separator + filename : null;
    }

    /**
     * Saves every named file part. The map is keyed by field name and holds the stored name, or
     * null when the file was too large, empty, had no extension or could not be written. This
     * method does not create the directory.
     */
    public HashMap<String, String> processMultipleFileUpload(long maxBytesAllowed, String path) throws FileUploadException {
        // Process the uploaded items
        Iterator<FileItem> iter = this.itemList.iterator();
        HashMap<String, String> archivos = new HashMap<String, String>(5);

        while (iter.hasNext()) {
            FileItem item = iter.next();
            // A file input left blank arrives with an empty name and gets no map entry at all.
            if (!item.isFormField() && (item.getName() != null && item.getName().length() > 0)) {
                if (item.getSize() > maxBytesAllowed || item.getSize() <= 0) {
                    archivos.put(item.getFieldName(), null);
                    continue;
                }

                String imageExt = Util.getFileExtension(item.getName());
                if (imageExt == null) {
                    archivos.put(item.getFieldName(), null);
                    continue;
                }

                String nombreImagen = Util.generateUniqueIdentifier() + "." + imageExt;
                String filePath = path + File.separator + nombreImagen;
                File uploadedFile = new File(filePath);
                try {
                    item.write(uploadedFile);
                    archivos.put(item.getFieldName(), nombreImagen);
                } catch (Exception e) {
                    e.printStackTrace();
                    archivos.put(item.getFieldName(), null);
                }
            }
        }
        return archivos;
    }
}
