// Build helper: the androidx data binding tools' first step, run by tools/prepare.sh before aapt.
// Strips and tags the app's layouts into <out>/res and writes the layout info and the abstract
// XxxBinding classes. Arguments: package, res dir, out dir, the AARs' base class log dirs.
import android.databinding.tool.BaseDataBinder;
import android.databinding.tool.DataBindingBuilder;
import android.databinding.tool.LayoutXmlProcessor;
import android.databinding.tool.store.LayoutInfoInput;
import android.databinding.tool.writer.JavaFileWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataBinding {
    public static void main(String[] args) throws Exception {
        String pkg = args[0];
        File res = new File(args[1]).getAbsoluteFile();
        File out = new File(args[2]).getAbsoluteFile();
        List<File> logs = new ArrayList<>();
        // Every argument after the third is a log directory. With exactly three arguments, the
        // list stays empty.
        for (int i = 3; i < args.length; i++) logs.add(new File(args[i]));
        JavaFileWriter writer = new DataBindingBuilder().createJavaFileWriter(new File(out, "java"));
        LayoutXmlProcessor processor = new LayoutXmlProcessor(pkg, writer, f -> f, true);
        // Reads the layouts from res and writes their processed copies to out/res. This must run
        // before writeLayoutInfoFiles, which writes what this pass gathered.
        processor.processResources(new LayoutXmlProcessor.ResourceInput(false, res, new File(out, "res")), true, true);
        File info = new File(out, "layout-info");
        processor.writeLayoutInfoFiles(info);
        // Reads back the layout-info directory written just above, together with the log
        // directories. Class log and v1 output go under out.
        LayoutInfoInput.Args input = new LayoutInfoInput.Args(List.of(), List.of(), info, logs,
                new File(out, "class-log"), out, pkg, false, new File(out, "v1"), true, true, true);
        // The lambda returns pkg for every layout, so all binding classes share one package. They
        // are written through the same writer, under out/java.
        new BaseDataBinder(new LayoutInfoInput(input), (modulePackage, layout) -> pkg).generateAll(writer);
    }
}
