// Stand-in for Aurora IMUI's cn.jiguang.imui.chatinput.model.FileItem: a file picked in the chat input.
package cn.jiguang.imui.chatinput.model;

public class FileItem {

    private final String filePath;
    private final Type type;

    public FileItem(String filePath, Type type) {
        this.filePath = filePath;
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        Image(0), Video(1);

        private final int code;

        Type(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
