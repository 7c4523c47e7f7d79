/*
 * An activity with no members of its own; it sets no layout.
 */
package ir.melnetor.mostafa;

import androidx.appcompat.app.AppCompatActivity;

public class NewsActivity extends AppCompatActivity {
}
