/*
 * Holds one album query request: the server list, paths, query type, listener, the lock that
 * doScope serializes on, and the result slot that doQuery fills and notifyListener reads.
 */
package com.baidu.netdisk.backup.albumbackup;

import com.baidu.netdisk.async.AbstractAsyncHandler.TaskCompleteListener;
import com.baidu.netdisk.async.AsyncRequest;

import java.util.LinkedList;

public class AlbumQueryRequest<T> extends AsyncRequest {
    private LinkedList<String> serverUrls;
        /**
         * Has a setter but no getter in this class.
         */
        private String rootPath;
        private String uploadPath;
        private int queryType;
        private TaskCompleteListener<T> listener;
        private T result;
        private Integer lock;
        
       
        public void setRootPath(String rootPath) {
            this.rootPath = rootPath;
        }

        public String getUploadPath() {
            return uploadPath;
        }

        public void setUploadPath(String uploadPath) {
            this.uploadPath = uploadPath;
        }

        public int getQueryType() {
            return queryType;
        }

        public void setQueryType(int queryType) {
            this.queryType = queryType;
        }

        public T getResult() {
            return result;
        }

        public void setResult(T result) {
            this.result = result;
        }

        public TaskCompleteListener<T> getListener() {
            return listener;
        }

        public void setListener(TaskCompleteListener<T> listener) {
            this.listener = listener;
        }

        public LinkedList<String> getServerUrls() {
            return serverUrls;
        }

        public void setServerUrls(LinkedList<String> serverUrls) {
            this.serverUrls = serverUrls;
        }

        public Integer getLock() {
            return lock;
        }

        public void setLock(Integer lock) {
            this.lock = lock;
        }
}
